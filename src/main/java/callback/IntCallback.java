/*
 * Receives billing answers for BillingClientLifecycle and turns them into premium state. Purchase
 * lists from onPurchasesUpdated or c go one by one to billingManager.processPurchase; c then
 * starts a further "inapp" query answered to billingManager itself. An acknowledge with
 * billingResult.a of 0 stores the premium flags, while some other values call
 * restorePremiumStatus. Product details only record the lifetime product's entry.
 */
package callback;

import android.content.Context;
import android.preference.PreferenceManager;

import billingapi.ProductDetails;

import com.valtavio.touch.billing.BillingClientLifecycle;

import java.util.Iterator;
import java.util.List;

import com.google.android.gms.internal.play_billing.z_2;

import u0.AcknowledgeResponseListener;
import u0.ProductDetailsResponseListener;
import u0.PurchasesUpdatedListener;
import u0.b_2;
import u0.g_2;
import u0.j_2;
import u0.k_2;
import u0.o_2;
import u0.r_2;

// BillingClientLifecycle's billing answers: purchases updated, acknowledge, product details and the
// subscriptions query (ported from billing.PurchaseResultHandler).
public final class IntCallback implements PurchasesUpdatedListener, AcknowledgeResponseListener,
        ProductDetailsResponseListener, k_2 {
    /**
     * Shared by every callback; its pendingRetry flag and product fields are written here.
     */
    public final BillingClientLifecycle billingManager;

    public IntCallback(BillingClientLifecycle billingManager){
        this.billingManager = billingManager;
    }

    @Override
    public void onAcknowledgePurchaseResponse(g_2 billingResult){
        Context app = billingManager.app;
        switch (billingResult.a){
            case 0:
                // Two default-preference flags, plus a time stamp in the separate "settingsPref"
                // file.
                PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("premium", true).apply();
                PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("premium_acknowledge", true).apply();
                app.getApplicationContext().getSharedPreferences("settingsPref", 0).edit().putLong("premsettingsacknowledged", System.currentTimeMillis()).apply();
                break;

            case 8:
                // Value 8 calls restorePremiumStatus every time, without the pendingRetry guard.
                billingManager.restorePremiumStatus();
                break;

            // the subscription query is retried only once for these codes
            case 6:
            case -1:
            case 2:
                // The flag is set before the call, so another answer of 6, -1 or 2 while it is
                // still true does nothing.
                if(!billingManager.pendingRetry){
                    billingManager.pendingRetry = true;
                    billingManager.restorePremiumStatus();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void c(g_2 billingResult, List purchases){
        // Any other value ignores the list and starts no further query.
        if (billingResult.a == 0) {
            Iterator purchases2 = purchases.iterator();
            while (purchases2.hasNext()){
                billingManager.processPurchase((j_2)purchases2.next());
            }
            // then the one-time ("inapp") purchases, answered to BillingClientLifecycle itself
            b_2 client = billingManager.billingClient;
            k_2 listener = billingManager;
            // The further query names billingManager as its listener; when b_2.f returns null,
            // client.j()'s result goes straight to that listener's c with z_2.f.
            if (b_2.f(new r_2(client, listener, "inapp"), 30000L, new o_2(client, 0, listener), client.g(), client.e()) == null) {
                g_2 failure = client.j();
                client.s(25, 9, failure);
                listener.c(failure, z_2.f);
            }
        }
    }

    @Override
    public void onProductDetailsResponse(g_2 billingResult, List productDetailsList){
        if(billingResult.a == 0) {
            if (productDetailsList != null) {
                Iterator productDetailsList2 = productDetailsList.iterator();
                while (productDetailsList2.hasNext()) {
                    ProductDetails productDetails = (ProductDetails)productDetailsList2.next();
                    // Only the entry with this id is kept; if the list held it twice, the last one
                    // would stay.
                    if (productDetails.productId.equals("premium_lifetime_notchtouch")) {
                        billingManager.queryListener = productDetails;
                        billingManager.purchaseToken = productDetails.formattedPrice;
                    }
                }
                // Written for any non-null list, even one without the lifetime id; System.nanoTime
                // gives elapsed time, not the wall-clock time the acknowledge stamp uses.
                billingManager.app.getApplicationContext().getSharedPreferences("settingsPref", 0).edit().putLong("premsettingsinfo", System.nanoTime()).apply();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(g_2 billingResult, List purchases){
        // A null list or a nonzero value changes nothing.
        if (billingResult.a == 0 && purchases != null) {
            Iterator activeSubscriptions2 = purchases.iterator();
            while (activeSubscriptions2.hasNext()) {
                billingManager.processPurchase((j_2)activeSubscriptions2.next());
            }
        }
    }

}
