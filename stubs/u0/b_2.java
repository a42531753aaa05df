// Stand-in for Play Billing's BillingClient implementation (u0.b_2, as BillingClientLifecycle names it).
// There is no Play Store here, so it answers unpaid: setup unavailable (3), no purchases, no product
// details. Only a test's own call to setPurchase / setProduct puts a purchase or a product in the store
// (which also lets setup succeed); reset() empties it. Every answer comes at once, on the calling thread.
package u0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import billingapi.BillingFlowParams;
import billingapi.ProductDetails;
import billingapi.ProductParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class b_2 {
    static final List<j_2> purchases = new ArrayList<>();
    static final List<ProductDetails> products = new ArrayList<>();

    public static void setPurchase(j_2 purchase) { purchases.add(purchase); }

    public static void setProduct(ProductDetails details) { products.add(details); }

    public static void reset() { purchases.clear(); products.clear(); }

    private final PurchasesUpdatedListener listener;
    /** Set up and ready. */
    public boolean z;

    public b_2(p3.a_2 pendingPurchases, Context context, PurchasesUpdatedListener listener, a_2 builder) {
        this.listener = listener;
    }

    public b_2(p3.a_2 pendingPurchases, Context context, a_2 builder) {
        this(pendingPurchases, context, null, builder);
    }

    /** isReady */
    public boolean E() { return z; }

    /** startConnection */
    public void d(c_2 stateListener) {
        z = !purchases.isEmpty() || !products.isEmpty();
        stateListener.b(new g_2(z ? 0 : 3));
    }

    /** Runs a billing request (here at once, on the calling thread); null when it could not start. */
    public static Future f(Callable request, long timeoutMillis, Runnable onTimeout, Handler handler, ExecutorService executor) {
        FutureTask task = new FutureTask(request);
        task.run();
        return task;
    }

    public Handler g() { return new Handler(Looper.getMainLooper()); }

    /** The request executor: none here, requests run on the caller. */
    public ExecutorService e() { return null; }

    /** The result for a request that could not start. */
    public g_2 j() { return new g_2(z ? 6 : -1); }

    /** Logs a failed request. */
    public void s(int request, int reason, g_2 result) {
        Log.w("BillingClient", "request " + request + " failed (" + reason + "): " + result.a);
    }

    g_2 result() { return new g_2(z ? 0 : -1); }

    /** The purchases of one product type the store holds. */
    List<j_2> purchases(String productType) {
        List<j_2> found = new ArrayList<>();
        for (j_2 purchase : purchases) {
            if (z && purchase.productType.equals(productType)) found.add(purchase);
        }
        return found;
    }

    /** acknowledgePurchase */
    public void a(androidx.emoji2.text.q params, AcknowledgeResponseListener responseListener) {
        int code = z ? 8 : -1;
        for (j_2 purchase : purchases) {
            if (z && purchase.c.optString("token", purchase.c.optString("purchaseToken")).equals(params.a)) {
                code = 0;
                try { purchase.c.put("acknowledged", true); } catch (org.json.JSONException ignored) {}
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new g_2(code));
    }

    /** queryProductDetailsAsync */
    public void c(l_2 params, ProductDetailsResponseListener responseListener) {
        responseListener.onProductDetailsResponse(result(), z ? new ArrayList<>(products) : new ArrayList<>());
    }

    // Buying hands back only a purchase a test has set for the product: the store grants nothing itself.
    public g_2 launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!z) return new g_2(-1);
        List<j_2> bought = new ArrayList<>();
        for (ProductParams productParams : params.productParamsList) {
            for (j_2 purchase : purchases) {
                if (purchase.productIds().contains(productParams.productDetails.productId)) bought.add(purchase);
            }
        }
        g_2 result = new g_2(bought.isEmpty() ? 4 : 0);
        if (!bought.isEmpty()) listener.onPurchasesUpdated(result, bought);
        return result;
    }
}
