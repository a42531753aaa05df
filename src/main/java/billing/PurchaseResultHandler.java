/*
 * Receives billing callbacks for BillingManager and turns them into preference writes, purchase
 * processing or repeated queries on that manager. A successful purchase-list result processes each
 * record and then chains a query for in-app purchases, whose results come back through a
 * WindowInsetsHelper wrapping this handler. Product-detail results fill the manager's lifetime
 * product and offer token. The retry path shares the manager's queryRetried flag, so every handler
 * instance together retries only once.
 */
package billing;

import android.content.Context;
import android.preference.PreferenceManager;

import app.billing.BillingStatus;
import app.billing.PlayBillingClient;
import app.billing.ProductInfo;
import app.billing.PurchaseRecord;
import app.billing.QueryRequest;
import app.billing.ResultListener;
import app.billing.RetryTask;

import com.google.android.gms.internal.play_billing.a0_2;
import com.google.android.gms.internal.play_billing.s;
import com.google.android.gms.internal.play_billing.v;

import java.util.Iterator;
import java.util.List;

import helpers.WindowInsetsHelper;

public final class PurchaseResultHandler implements ResultListener{
    public final BillingManager billingManager;

    public PurchaseResultHandler(BillingManager billingManager){
        this.billingManager = billingManager;
    }

    public void onPurchaseResult(BillingStatus billingResult){
        Context app = billingManager.app;
        switch (billingResult.responseCode){
            case 0:
                // Code 0 stores premium and its acknowledgement flag without checking which
                // purchase the result belongs to.
                PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("premium", true).apply();
                PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("premium_acknowledge", true).apply();
                app.getApplicationContext().getSharedPreferences("settingsPref", 0).edit().putLong("premsettingsacknowledged", System.currentTimeMillis()).apply();
                break;

            case 8:
                // Code 8 re-runs the subscription query each time it arrives, without the
                // once-only limit used below.
                billingManager.queryActiveSubscriptions();
                break;

            // the subscription query is retried only once for these codes
            case 6:
            case -1:
            case 2:
                if(!billingManager.queryRetried){
                    billingManager.queryRetried = true;
                    billingManager.queryActiveSubscriptions();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPurchasesResult(BillingStatus billingResult, List purchases){
        // With any code other than 0 the list is ignored and no in-app query follows.
        if (billingResult.responseCode == 0) {
            Iterator purchases2 = purchases.iterator();
            while (purchases2.hasNext()){
                billingManager.processPurchase((PurchaseRecord)purchases2.next());
            }
            PlayBillingClient client = billingManager.billingClient;
            ResultListener listener = new WindowInsetsHelper(this);
            // Same submit-and-fallback pattern as the subscription query, but for "inapp", with
            // results delivered to the WindowInsetsHelper listener.
            if (PlayBillingClient.submitTask(new QueryRequest(client, listener, "inapp"), 30000L, new RetryTask(client, 0, listener), client.callbackHandler(), client.executor()) == null) {
                BillingStatus failure = client.failedSubmitResult();
                client.logResult(25, 9, failure);
                s ignored = v.c;
                listener.onPurchasesResult(failure, a0_2.f);
            }
        }
    }

    public void handleLifetimeProductDetails(BillingStatus billingResult, WindowInsetsHelper productDetailsResult){
        if(billingResult.responseCode == 0) {
            List productDetailsList = (List)productDetailsResult.result;
            if (productDetailsList != null) {
                try {
                    Iterator productDetailsList2 = productDetailsList.iterator();
                    while (productDetailsList2.hasNext()) {
                        ProductInfo productDetails = (ProductInfo)productDetailsList2.next();
                            // If several products match, the last match wins; any other product id
                            // is skipped.
                            if (productDetails.productId.equals("premium_lifetime_notchtouch")) {
                                billingManager.lifetimePurchase = productDetails;
                                // An exception here, for example from missing offer details, is
                                // swallowed below and also skips the preference write, but
                                // lifetimePurchase may already have been set.
                                billingManager.lifetimeOfferToken = productDetails.offerDetails().offerToken;
                            }
                        }
                    // System.nanoTime is not wall-clock time, so only a change in this value is
                    // meaningful to readers.
                    billingManager.app.getApplicationContext().getSharedPreferences("settingsPref", 0).edit().putLong("premsettingsinfo", System.nanoTime()).apply();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void processPurchases(BillingStatus billingResult,List list){
        // Null-safe variant: a null list or a code other than 0 processes nothing.
        if (billingResult.responseCode == 0 && list != null) {
            Iterator activeSubscriptions2 = list.iterator();
            while (activeSubscriptions2.hasNext()) {
                billingManager.processPurchase((PurchaseRecord)activeSubscriptions2.next());
            }
        }
    }

}
