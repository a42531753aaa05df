/*
 * Creates and connects a billing client when f runs, and drops the client in h once it is ready.
 * After a setup result with code 0 it queries subscriptions and then in-app products. Each
 * returned purchase goes through processPurchase, which writes the premium and lifetime flags to
 * the default shared preferences and acknowledges the purchase if the record says it is
 * unacknowledged. Three PurchaseResultHandler instances bound to this manager receive the client's
 * callbacks and call back into it, reading and setting premium, queryRetried and the lifetime
 * product fields. billingClient must be non-null before either query method or an acknowledgement
 * runs.
 */
package billing;

import logging.DebugLog;

import android.preference.PreferenceManager;

import androidx.lifecycle.e_2;
import androidx.lifecycle.w_2;

import app.billing.BillingClientBuilder;
import app.billing.BillingStatus;
import app.billing.PendingBillingClient;
import app.billing.PlayBillingClient;
import app.billing.Product;
import app.billing.ProductInfo;
import app.billing.ProductQuery;
import app.billing.PurchaseRecord;
import app.billing.PurchaseTokenFilter;
import app.billing.QueryRequest;
import app.billing.ResultListener;
import app.billing.RetryTask;

import com.google.android.gms.internal.play_billing.a0_2;
import com.google.android.gms.internal.play_billing.s;
import com.google.android.gms.internal.play_billing.v;
import com.valtavio.touch.app.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pending.PendingPurchaseSupport;

public final class BillingManager implements e_2, ResultListener{
    public static volatile BillingManager instance;
    public final App app;

    /**
     * Separate handler instances are passed to the builder, to acknowledgePurchase and to
     * queryProductDetails, but all three route to the same manager and behave the same way.
     */
    public final PurchaseResultHandler acknowledgeListener = new PurchaseResultHandler(this);
    public final PurchaseResultHandler productDetailsListener = new PurchaseResultHandler(this);
    public final PurchaseResultHandler purchasesUpdatedListener = new PurchaseResultHandler(this);
    public PlayBillingClient billingClient;



    /**
     * In-memory premium state, mirrored into the "premium" preference whenever it is set true.
     */
    public boolean premium;
    public ProductInfo lifetimePurchase;
    public String lifetimeOfferToken;
    /**
     * Set true by PurchaseResultHandler just before it re-runs the subscription query, so the
     * retry happens once per manager.
     */
    public boolean queryRetried;

    @Override
    public void a(w_2 owner){}
    @Override
    public void onPurchasesResult(BillingStatus billingResult, List list){
        for (Object aList : list) {
            PurchaseRecord iwSubscription = (PurchaseRecord) aList;
            this.processPurchase(iwSubscription);
        }
    }
    @Override
    public void c(w_2 owner){}
    @Override
    public void e(w_2 owner){}
    @Override
    public void f(w_2 owner){
        // The client is built only once and reused across later calls, because h clears it only
        // when it was ready.
        if (this.billingClient == null) {
            App context = this.app;
            BillingClientBuilder builder = new BillingClientBuilder(context);
            // The listener and pending-purchase support are assigned here, before the checks below
            // read them back from the builder.
            builder.listener = this.purchasesUpdatedListener;
            builder.pendingPurchases = new PendingPurchaseSupport();
            if ((PurchaseResultHandler)builder.listener == null) {
                DebugLog.report("Please provide a valid listener for purchases updates.");
                return;
            }

            if ((PendingPurchaseSupport)builder.pendingPurchases == null) {
                DebugLog.report("Pending purchases for one-time products must be supported.");
                return;
            }

            PurchaseResultHandler _purchasesUpdatedListener = (PurchaseResultHandler)builder.listener;
            PendingPurchaseSupport pendingPurchasesParams = (PendingPurchaseSupport)builder.pendingPurchases;
            PlayBillingClient instance;
            if (_purchasesUpdatedListener != null) {
                PurchaseResultHandler _purchasesUpdatedListener2 = (PurchaseResultHandler)builder.listener;
                // builder.usePendingClient() chooses between PendingBillingClient and
                // PlayBillingClient; both get the same pending support, context and builder.
                if (builder.usePendingClient()) {
                    instance = new PendingBillingClient(pendingPurchasesParams, context, _purchasesUpdatedListener2, builder);
                }else{
                    instance = new PlayBillingClient(pendingPurchasesParams, context, _purchasesUpdatedListener2, builder);
                }
            } else {
                if (builder.usePendingClient()) {
                    instance = new PendingBillingClient(pendingPurchasesParams, context, builder);
                }else{
                    instance = new PlayBillingClient(pendingPurchasesParams, context, builder);
                }
            }

            this.billingClient = instance;
        }
        // This also covers a client kept from an earlier call that never became ready: the
        // connection is started again and this manager is passed as its callback target.
        if (!this.billingClient.isReady()) {
            this.billingClient.startConnection(this);
        }

    }
    @Override
    public void g(){}
    @Override
    public void h(w_2 owner){
        // A client that is not ready is kept, so the next call to f reuses it rather than building
        // a second one.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }


    }

    public BillingManager(App application){
        this.app = application;
    }

    public void processPurchase(PurchaseRecord purchase){
        // A purchase counts unless purchaseState is exactly 4; a record with no purchaseState
        // field defaults to 1 and so grants premium.
        if (purchase.json.optInt("purchaseState", 1) != 4) {
            this.premium = true;
            App app = this.app;
            PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("premium", this.premium).apply();
            ArrayList productIds = new ArrayList();
            // Product ids come from the "productIds" array when it is present, and from the single
            // "productId" field otherwise; if neither field is present the list stays empty.
            if (purchase.json.has("productIds")) {
                JSONArray productIdArray = purchase.json.optJSONArray("productIds");
                if (productIdArray != null) {
                    for(int pos = 0; pos < productIdArray.length(); ++pos) {
                        String productId = productIdArray.optString(pos);
                        productIds.add(productId);
                    }
                }
            } else if (purchase.json.has("productId")) {
                String productId = purchase.json.optString("productId");
                productIds.add(productId);
            }

            // isLifetime is rewritten for each processed purchase, so when several purchases are
            // processed in a row, the last one decides the stored value.
            if (productIds.contains("premium_lifetime_notchtouch")) {
                PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("isLifetime",true).apply();
            }else{
                PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("isLifetime",false).apply();
            }

            // A record with no "acknowledged" field is treated as already acknowledged and is not
            // sent for acknowledgement.
            if (!purchase.json.optBoolean("acknowledged", true)) {
                PurchaseTokenFilter tokenBuilder = PurchaseTokenFilter.create();
                JSONObject purchaseJson = purchase.json;
                // Uses the "token" field, falling back to "purchaseToken" when "token" is absent.
                tokenBuilder.setToken(purchaseJson.optString("token", purchaseJson.optString("purchaseToken")));
                PurchaseTokenFilter params = tokenBuilder.build();
                this.billingClient.acknowledgePurchase(params, acknowledgeListener);
            }

            PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("premium",this.premium).apply();
            // The timestamp in settingsPref changes on every processed purchase, giving readers of
            // that file a value that changes whenever premium state may have changed.
            app.getApplicationContext().getSharedPreferences("settingsPref",0).edit().putLong("premsettingschanged", System.currentTimeMillis()).apply();
        }
    }

    public void onBillingServiceDisconnected(){}

    public void onSetupFinished(BillingStatus billingResult) {
        // Subscriptions and in-app products are only queried after a setup result with code 0; any
        // other code leaves both unqueried.
        if (billingResult.responseCode == 0){
            this.queryActiveSubscriptions();
            this.queryInAppProducts();
        }
    }



    public void queryActiveSubscriptions(){
        // premium is reset to false in memory only; the stored preference is not set false here,
        // so a previous true value stays until a purchase changes it.
        premium = false;
        App context = this.app;
        // A stored referral flag grants premium before any purchase is checked.
        if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("hasPremiumReferal",false)) {
            premium = true;
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean("premium",premium).apply();
            context.getApplicationContext().getSharedPreferences("settingsPref", 0).edit().putLong("premsettingschanged",System.currentTimeMillis()).apply();
        }
        PlayBillingClient client = billingClient;
        ResultListener listener = new PurchaseResultHandler(this);
        // Submits the "subs" purchase query with a 30000 ms timeout and a RetryTask. A null return
        // means the task was not submitted, so a failure status is built, logged and passed to the
        // listener together with a0_2.f in place of a purchase list.
        if (PlayBillingClient.submitTask(new QueryRequest(client, listener, "subs"), 30000L, new RetryTask(client, 0, listener), client.callbackHandler(), client.executor()) == null) {
            BillingStatus failure = client.failedSubmitResult();
            client.logResult(25, 9, failure);
            s ignored = v.c;
            listener.onPurchasesResult(failure, a0_2.f);
        }
    }

    public void queryInAppProducts() {
        ArrayList products = new ArrayList();
        // Only one default Product is queried, so the empty-list and mixed-type checks below do
        // not trigger.
        products.add(new Product());

        ProductQuery query = new ProductQuery();
        if (products.isEmpty()) {
            DebugLog.report("Product list cannot be empty.");
        } else {
            HashSet productTypes = new HashSet();
            Iterator iterator = products.iterator();

            while(iterator.hasNext()) {
                iterator.next();
                // Every product adds the same "inapp" type, so the set's size is at most 1.
                productTypes.add("inapp");
            }

            if (productTypes.size() > 1) {
                DebugLog.report("All products should be of the same product type.");
            } else {
                // v.j converts the list; only a non-null result is copied into a fresh
                // ProductQuery and sent with productDetailsListener.
                if ((query.products = v.j(products)) != null) {
                    ProductQuery params = new ProductQuery();
                    params.products = query.products;
                    this.billingClient.queryProductDetails(params, this.productDetailsListener);
                } else {
                    DebugLog.report("Product list must be set to a non empty list.");
                }
            }
        }
    }


}
