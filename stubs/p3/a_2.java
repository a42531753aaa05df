// Stand-in for Play Billing's PendingPurchasesParams (p3.a_2): the pending-purchase options.
package p3;

public final class a_2 {
    public final int options;

    public a_2(int options) { this.options = options; }
}
