// Stand-in for Play Billing's PurchasesResponseListener (u0.k_2): the answer of a purchases query.
package u0;

import java.util.List;

public interface k_2 {
    void c(g_2 billingResult, List purchases);
}
