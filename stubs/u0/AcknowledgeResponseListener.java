// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: the answer of an acknowledge call.
package u0;

public interface AcknowledgeResponseListener {
    void onAcknowledgePurchaseResponse(g_2 billingResult);
}
