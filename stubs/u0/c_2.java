// Stand-in for Play Billing's BillingClientStateListener (u0.c_2): b = setup finished, e = disconnected.
package u0;

public interface c_2 {
    void b(g_2 billingResult);

    void e();
}
