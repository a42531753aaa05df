/*
 * Tests the Purs purchase screen with billing set up through b_2. With no product, the screen
 * offers the free trial and the buy button refuses. With a priced product and a purchase, buying
 * stores the premium flags and closes. Around each test, the BillingClientLifecycle singleton is
 * cleared, App.instance.onCreate() runs again before the test, and b_2.reset() runs after it.
 */
package com.valtavio.touch.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import billingapi.ProductDetails;

import com.valtavio.touch.R;
import com.valtavio.touch.app.App;
import com.valtavio.touch.billing.BillingClientLifecycle;

import u0.b_2;
import u0.j_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The purchase screen Purs against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PursTest {
    /**
     * Default preferences of App.instance, read after clicks to check the stored premium flags.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The singleton outlives a test's App in one JVM; each test starts from its own App.
        BillingClientLifecycle.instance = null;
        // onCreate runs again after the singleton is cleared, so the app's startup work happens
        // with it empty.
        App.instance.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
    }

    @After
    public void tearDown() {
        b_2.reset();
        BillingClientLifecycle.instance = null;
    }

    @Test
    public void unpaidStoreHasNoItemToBuy() {
        // The intro extra opens the variant with the try-free button and no trial-ended view. With
        // no product set, the price text stays empty.
        Purs purs = Robolectric.buildActivity(Purs.class, new Intent().putExtra("intro", true)).setup().get();
        assertEquals(View.VISIBLE, purs.findViewById(R.id.tryfree).getVisibility());
        assertEquals(View.GONE, purs.trialEndedView.getVisibility());
        assertEquals("", purs.lifetimePrice.getText().toString());
        purs.findViewById(R.id.get_lifetime).performClick();
        // With no product, the buy button shows this toast, leaves premium unset and keeps the
        // screen. Try free then finishes it.
        assertEquals("No Items available, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("premium", false));
        assertFalse(purs.isFinishing());
        purs.findViewById(R.id.tryfree).performClick();
        assertTrue(purs.isFinishing());
    }

    @Test
    public void buyingThePricedProductSetsPremiumAndCloses() throws Exception {
        // The product id and price set here are what the screen must show and buy. The touch extra
        // picks the trial-ended variant, which hides try free.
        b_2.setProduct(new ProductDetails("premium_lifetime_notchtouch", "4,99 €"));
        Purs purs = Robolectric.buildActivity(Purs.class, new Intent().putExtra("touch", true)).setup().get();
        assertEquals(View.VISIBLE, purs.trialEndedView.getVisibility());
        assertEquals(View.GONE, purs.findViewById(R.id.tryfree).getVisibility());
        assertEquals("4,99 €", purs.lifetimePrice.getText().toString());
        assertFalse(prefs.getBoolean("premium", false));

        // The purchase JSON has purchaseState 1 and acknowledged false. After the click, premium,
        // isLifetime and premium_acknowledge must all be true, and premsettingschanged must be
        // written to settingsPref before the screen finishes.
        b_2.setPurchase(new j_2("{\"productId\":\"premium_lifetime_notchtouch\",\"purchaseState\":1,"
                + "\"acknowledged\":false,\"purchaseToken\":\"tok\"}", "inapp"));
        purs.findViewById(R.id.get_lifetime).performClick();
        assertTrue(prefs.getBoolean("premium", false));
        assertTrue(prefs.getBoolean("isLifetime", false));
        assertTrue(prefs.getBoolean("premium_acknowledge", false));
        assertTrue(App.instance.getSharedPreferences("settingsPref", 0).contains("premsettingschanged"));
        assertTrue(purs.isFinishing());
    }
}
