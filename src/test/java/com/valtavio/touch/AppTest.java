package com.valtavio.touch;

import com.valtavio.touch.app.App;
import com.valtavio.touch.billing.BillingClientLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsWithOneBillingLifecycleAndNoPremium() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.instance);
        assertSame(BillingClientLifecycle.instance, app.billingLifecycle);
        assertFalse(app.billingLifecycle.hasPremium);
    }
}
