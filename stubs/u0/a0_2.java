// Stand-in for Play Billing's billing-overrides testing client (u0.a0_2), which the builder picks when
// the manifest enables billing overrides; here it is the same unpaid stand-in as u0.b_2.
package u0;

import android.content.Context;

public class a0_2 extends b_2 {
    public a0_2(p3.a_2 pendingPurchases, Context context, PurchasesUpdatedListener listener, a_2 builder) {
        super(pendingPurchases, context, listener, builder);
    }

    public a0_2(p3.a_2 pendingPurchases, Context context, a_2 builder) {
        super(pendingPurchases, context, builder);
    }
}
