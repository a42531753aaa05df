// Stand-in for Play Billing's BillingClient.Builder (u0.a_2): the options BillingClientLifecycle sets.
package u0;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class a_2 {
    private final Context context;
    public p3.a_2 a;
    public PurchasesUpdatedListener c;
    public boolean d;

    public a_2(Context context) { this.context = context; }

    /** Whether the manifest enables billing overrides for testing. */
    public boolean a() {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null && metaData.getBoolean("com.google.android.play.billingclient.enableBillingOverridesTesting", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
