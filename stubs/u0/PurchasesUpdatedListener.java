// Stand-in for Play Billing's PurchasesUpdatedListener: the answer of a purchase flow.
package u0;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(g_2 billingResult, List purchases);
}
