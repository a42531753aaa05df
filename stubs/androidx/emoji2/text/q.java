// Stand-in for Play Billing's AcknowledgePurchaseParams and its builder (androidx.emoji2.text.q, as
// R8 merged it): d = newBuilder, e = setPurchaseToken, c = build; field a is the purchase token.
package androidx.emoji2.text;

public final class q {
    public String a;

    public static q d() { return new q(); }

    public void e(String purchaseToken) { a = purchaseToken; }

    public q c() { return this; }
}
