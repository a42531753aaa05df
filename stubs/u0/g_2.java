// Stand-in for Play Billing's BillingResult (u0.g_2): field a is the response code
// (0 OK, 3 billing unavailable, 4 item unavailable, 6 error, 8 item not owned, -1 service disconnected).
package u0;

public final class g_2 {
    public final int a;

    public g_2(int responseCode) { this.a = responseCode; }
}
