/*
 * Exercises the premium refresh: each test seeds purchases and product details through b_2, calls
 * billingLifecycle.refresh(), and checks the flags written to the default preferences and to the
 * "settingsPref" file. setUp clears BillingClientLifecycle.instance before running App.onCreate
 * again so a new lifecycle is built, and tearDown resets b_2 and clears the singleton once more.
 * The cases are an empty store, an unacknowledged lifetime in-app purchase, an acknowledged
 * subscription, a lifetime purchase with purchaseState 4, and a referral flag with no purchase.
 */
package com.valtavio.touch.billing;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import billingapi.ProductDetails;

import com.valtavio.touch.app.App;

import u0.b_2;
import u0.j_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Premium restored at start: App's billing lifecycle, refreshed as Sa does, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private App app;
    private SharedPreferences prefs;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        // The singleton outlives a test's App in one JVM; each test starts from its own App.
        BillingClientLifecycle.instance = null;
        app = App.instance;
        // onCreate runs again on the shared App, so it builds its billing lifecycle anew after the
        // clearing above.
        app.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        settings = app.getSharedPreferences("settingsPref", 0);
    }

    @After
    public void tearDown() {
        // Resetting b_2 drops the seeded purchase and product, so the next test starts with an
        // empty store.
        b_2.reset();
        BillingClientLifecycle.instance = null;
    }

    /**
     * Builds the purchase from JSON; for example ("premium_yearly", 1, true, "subs") gives
     * {"productId":"premium_yearly","purchaseState":1,"acknowledged":true,"purchaseToken":"tok-premium_yearly"}
     * of type "subs".
     */
    static j_2 purchase(String productId, int state, boolean acknowledged, String type) throws Exception {
        return new j_2("{\"productId\":\"" + productId + "\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + ",\"purchaseToken\":\"tok-" + productId + "\"}", type);
    }

    @Test
    public void startsUnpaidWithNothingInTheStore() {
        app.billingLifecycle.refresh();
        assertFalse(app.billingLifecycle.billingClient.E());
        assertFalse(prefs.contains("premium"));
        assertFalse(settings.contains("premsettingschanged"));
        assertNull(app.billingLifecycle.queryListener);
        assertNull(app.billingLifecycle.purchaseToken);
    }

    @Test
    public void restoresLifetimePurchaseAndAcknowledgesIt() throws Exception {
        // This purchase is not yet acknowledged, so refresh is expected to acknowledge it, which
        // shows in premium_acknowledge and premsettingsacknowledged.
        b_2.setPurchase(purchase("premium_lifetime_notchtouch", 1, false, "inapp"));
        b_2.setProduct(new ProductDetails("premium_lifetime_notchtouch", "4,99 €"));
        app.billingLifecycle.refresh();
        assertTrue(prefs.getBoolean("premium", false));
        assertTrue(prefs.getBoolean("isLifetime", false));
        assertTrue(prefs.getBoolean("premium_acknowledge", false));
        assertTrue(settings.contains("premsettingschanged"));
        assertTrue(settings.contains("premsettingsacknowledged"));
        assertEquals("4,99 €", app.billingLifecycle.purchaseToken);
        assertTrue(settings.contains("premsettingsinfo"));
    }

    @Test
    public void subscriptionIsPremiumButNotLifetimeAndPendingPurchaseIsNothing() throws Exception {
        b_2.setPurchase(purchase("premium_yearly", 1, true, "subs"));
        app.billingLifecycle.refresh();
        assertTrue(prefs.getBoolean("premium", false));
        assertFalse(prefs.getBoolean("isLifetime", true));
        // The subscription is already acknowledged, so no premium_acknowledge key is written at
        // all.
        assertFalse(prefs.contains("premium_acknowledge"));

        b_2.reset();
        // Clearing the preferences before the second refresh means the contains checks below see
        // only what that refresh writes.
        prefs.edit().clear().apply();
        // With purchaseState 4 the same lifetime product must write neither premium nor
        // isLifetime.
        b_2.setPurchase(purchase("premium_lifetime_notchtouch", 4, false, "inapp"));
        app.billingLifecycle.refresh();
        assertFalse(prefs.contains("premium"));
        assertFalse(prefs.contains("isLifetime"));
    }

    @Test
    public void referralGivesPremiumWithoutPurchase() {
        // The referral flag alone makes refresh write premium and mark the settings as changed,
        // while isLifetime stays absent because no purchase exists.
        prefs.edit().putBoolean("hasPremiumReferal", true).apply();
        b_2.setProduct(new ProductDetails("premium_lifetime_notchtouch", "4,99 €"));
        app.billingLifecycle.refresh();
        assertTrue(prefs.getBoolean("premium", false));
        assertFalse(prefs.contains("isLifetime"));
        assertTrue(settings.contains("premsettingschanged"));
    }
}
