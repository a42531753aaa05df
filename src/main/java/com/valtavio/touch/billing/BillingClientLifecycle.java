/*
 * Wraps the billing client for the app. It builds the client once, connects it on demand, and
 * after a result code of 0 restores premium status through a subscription query and then requests
 * product details. Purchases handed to c flow into processPurchase, which sets the premium and
 * isLifetime preferences, acknowledges unacknowledged purchases and stamps settingsPref. The state
 * shared across calls is the hasPremium flag and the lazily built billingClient.
 * ensureBillingClient must run before billingClient is used, and restorePremiumStatus clears
 * hasPremium before deriving it again.
 */
package com.valtavio.touch.billing;

import android.preference.PreferenceManager;

import androidx.emoji2.text.q;
import androidx.lifecycle.LifecycleObserver;

import callback.IntCallback;

import com.google.android.gms.internal.play_billing.s_2;
import com.google.android.gms.internal.play_billing.v_2;
import com.google.android.gms.internal.play_billing.z_2;
import com.valtavio.touch.app.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import u0.a0_2;
import u0.b_2;
import u0.c_2;
import u0.g_2;
import billingapi.ProductDetails;
import u0.j_2;
import u0.k_2;
import u0.l_2;
import u0.m_2;
import u0.o_2;
import u0.r_2;

public class BillingClientLifecycle
        implements  LifecycleObserver, c_2,
        k_2 {

    public ProductDetails queryListener;


    /**
     * Volatile so that the double-checked creation in App.onCreate sees a fully constructed
     * instance.
     */
    public static volatile BillingClientLifecycle instance;

    public final App app;

    /**
     * Cleared at the start of each restorePremiumStatus call. It is set true by processPurchase or
     * by the referral preference, and copied into the premium preference.
     */
    public boolean hasPremium;
    public String purchaseToken;

    public b_2 billingClient;

    public boolean pendingRetry;

    /**
     * Each of these three callbacks wraps this instance. They are passed as listeners to the
     * builder, the acknowledge call and the product query.
     */
    public final IntCallback purchaseListener = new IntCallback(this);
    public final IntCallback acknowledgeListener = new IntCallback(this);
    public final IntCallback productListener = new IntCallback(this);


    /**
     * Only builds the client and does not connect it. reconnect starts the connection with
     * d(this).
     */
    public  BillingClientLifecycle(App app) {
        this.app = app;
        ensureBillingClient();
    }



    @Override
    public final void b(g_2 billingResult) {
        // The BillingClient is setup successfully
        if (billingResult.a == 0) {
            // Status is restored before products are queried. When the result code is not 0,
            // hasPremium keeps whatever value it had.
            restorePremiumStatus();
            queryProducts();


        }
    }

    @Override
    public final void c(g_2 billingResult, List list) {
        // The cast assumes every element is a j_2. A null list throws NullPointerException.
        for (j_2 purchase : (List<j_2>) list) {
            processPurchase(purchase);
        }
    }

    @Override
    public final void e() {}


    public final void processPurchase(j_2 purchase) {

        JSONObject jsonObject = purchase.c;
        // A purchase without a purchaseState defaults to 1 and so counts as premium. Only state 4
        // is skipped, and it leaves every preference untouched.
        int purchaseState = jsonObject.optInt("purchaseState", 1);

        if (purchaseState == 4) {
            return;
        }

        hasPremium = true;


        PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("premium",hasPremium).apply();

        ArrayList<String> productIds = new ArrayList<>();
        // productIds takes precedence over productId. A purchase with neither field gives an empty
        // list, so isLifetime is written as false.
        if (jsonObject.has("productIds")) {
            JSONArray array = jsonObject.optJSONArray("productIds");
            if (array != null) {
                for (int index = 0; index < array.length(); index++) {
                    productIds.add(array.optString(index));
                }
            }
        }
        else if (jsonObject.has("productId"))
            productIds.add(jsonObject.optString("productId"));

        // isLifetime is overwritten for each purchase processed. With two purchases, lifetime
        // first and a subscription second, the second call leaves it false.
        if(productIds.contains("premium_lifetime_notchtouch")){
            PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("isLifetime",true).apply();
        }else {
            PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("isLifetime",false).apply();
        }


        // A missing acknowledged field defaults to true, so only an explicit false triggers
        // acknowledgement.
        if (!jsonObject.optBoolean("acknowledged", true)) {
            // The token field wins, and purchaseToken is read only when token is absent.
            String purchaseToken = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
            q paramsBuilder = q.d();
            paramsBuilder.e(purchaseToken);
            q acknowledgePurchaseParams = paramsBuilder.c();
            billingClient.a(acknowledgePurchaseParams,acknowledgeListener);
        }

        PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("premium",hasPremium).apply();


        // Stores wall-clock milliseconds, unlike the nanoTime stamps App writes to the same file.
        app.getApplicationContext().getSharedPreferences("settingsPref", 0).edit().putLong("premsettingschanged", System.currentTimeMillis()).apply();



    }


    /**
     * Returns at once when a client already exists, so callers can invoke it before every use.
     */
    public final void ensureBillingClient() {
        if (billingClient == null) {

            u0.a_2 builder = new u0.a_2(app);
            builder.c = purchaseListener;
            builder.d = true;
            builder.a = new p3.a_2(9);


            // Either failed check returns with billingClient still null.
            if(builder.c == null) {
                androidx.activity.d_2.i("Please provide a valid listener for purchases updates.");
                return;
            }

            if(!(builder.a != null)) {
                androidx.activity.d_2.i("Pending purchases for one-time products must be supported.");
                return;
            }
            p3.a_2 holder = builder.a;

            // Create client
                final u0.PurchasesUpdatedListener listener = builder.c;

            b_2 client1 = null;
            // Whether builder.a() returns true decides if an a0_2 or a b_2 is built. Both receive
            // the same holder, app and builder.
            if (listener != null) { // If listener is provided
                final u0.PurchasesUpdatedListener listener1 = builder.c;
                if (builder.a()) client1= new a0_2(holder,app, listener1, builder);
                else client1= new b_2(holder,app, listener1, builder);
            } else { // If listener is not provided
                if (builder.a()) client1= new a0_2(holder,app, builder);
                else client1= new b_2(holder, app,builder);

            }
            billingClient = client1;


        }
    }


    public final void restorePremiumStatus() {

        // Reset premium state first
        hasPremium = false;


        ensureBillingClient();

        // A stored referral flag grants premium whatever the store query later reports, and it
        // stamps settingsPref just as a purchase does.
        if(PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).getBoolean("hasPremiumReferal",false)) {
            hasPremium = true;
            PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext()).edit().putBoolean("premium", hasPremium).apply();
            app.getApplicationContext().getSharedPreferences("settingsPref", 0).edit().putLong("premsettingschanged", System.currentTimeMillis()).apply();
        }

        // Query the user's subscriptions
        b_2 client = billingClient;
        // A new callback is created for each query, unlike the shared callback fields.
        k_2 listener = new IntCallback(this);
        // Runs the subscription query with a 30000 ms argument. When f returns null, the listener
        // is called directly with the client's j() result, so the callback still fires.
        if (b_2.f(new r_2(client, listener, "subs"), 30000L, new o_2(client, 0, listener), client.g(), client.e()) == null) {
            g_2 result = client.j();
            client.s(25, 9, result);
            s_2 placeholder = v_2.c;
            listener.c(result, z_2.f);
        }

    }


    public final void queryProducts(){



        List<m_2> list = new ArrayList<>();



        // The list holds a single default-constructed m_2 entry.
        list.add(new m_2());

        // Product query params
        l_2 productParamsBuilder = new l_2();

        List<m_2> productList = list;
        // Handle errors
        if(productList.isEmpty()) {
            androidx.activity.d_2.i("Product list cannot be empty.");
            return;
        }

        final HashSet<String> productIds = new HashSet<>();
        // Iterate through all products to check if all the product type is the same for all of them
        for(m_2 selectedProduct : productList) {
            // Extract product type
            String currentType = "inapp";
            // Add current product type to the existing set
            productIds.add(currentType);
        }
        // Check number of product types, it should be 1
        if(productIds.size() > 1) {
            androidx.activity.d_2.i("All products should be of the same product type.");
            return;
        }
        // v_2.j converts the list, and the result is then copied into a fresh l_2 for the query.
        productParamsBuilder.a =v_2.j(list);

        if(productParamsBuilder.a != null) {
            // Initialize new query params
            l_2 querySkuParams = new l_2();
            // Save the list of products
            querySkuParams.a = productParamsBuilder.a;
            l_2 result = querySkuParams;
            // Product results arrive through productListener.
            billingClient.c(result,productListener);
        } else androidx.activity.d_2.i("Product list must be set to a non empty list.");

    }

    public final void refresh() { reconnect(); }

    public final void reconnect(){
        ensureBillingClient();


        // When both z and E() are false, d(this) is called and the method returns without
        // querying. Otherwise status and products are queried right away.
        if (!billingClient.z && !billingClient.E()) {
            billingClient.d(this);
            return ;
        }

        restorePremiumStatus();
        queryProducts();
    }

}
