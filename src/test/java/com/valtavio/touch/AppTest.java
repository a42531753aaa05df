/*
 * Checks, under Robolectric, that the application from the manifest starts with its singletons
 * wired and without premium, then that the package's launch intent names Sa and that this activity
 * survives a full setup. The single test goes from the application object to the launch intent to
 * a created activity, so a failure shows which of those links broke.
 */
package com.valtavio.touch;

import android.app.Activity;
import android.content.Intent;

import com.valtavio.touch.app.App;
import com.valtavio.touch.billing.BillingClientLifecycle;
import com.valtavio.touch.ui.Sa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsUnpaidAndOpensTheLauncherScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The static must already point at the very object Robolectric created before any test
        // code touches App.
        assertSame(app, App.instance);
        assertSame(BillingClientLifecycle.instance, app.billingLifecycle);
        assertFalse(app.billingLifecycle.hasPremium);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Sa.class.getName(), launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(Sa.class, launch).setup().get();
        assertFalse(screen.isFinishing());
    }
}
