// Stand-in for Play Billing's argument check (androidx.activity.d_2.i, as R8 merged it): a builder
// given wrong arguments fails with the message.
package androidx.activity;

public final class d_2 {
    public static void i(String message) {
        throw new IllegalArgumentException(message);
    }
}
