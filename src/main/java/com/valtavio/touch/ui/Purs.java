/*
 * A purchase screen for one lifetime product. On create it lays out edge to edge, takes the shared
 * BillingClientLifecycle from App.instance, reconnects it, and shows or hides the trial views
 * depending on intent extras. Tapping the buy button builds billing flow params from the
 * lifecycle's cached product details and launches the flow. While resumed, it listens to the
 * "settingsPref" preferences, and changes to certain keys either close the screen or refresh the
 * price text.
 */
package com.valtavio.touch.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.input.NotchTask;

import com.valtavio.touch.R;
import com.valtavio.touch.app.App;
import com.valtavio.touch.billing.BillingClientLifecycle;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import billingapi.ProductParams;
import billingapi.BillingFlowParams;
import billingapi.ProductDetails;

/**
 * The activity is itself the click listener for the buy button and the listener for preference
 * changes.
 */
public class Purs extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    public static final int DEFAULT_VALUE;
    public TextView lifetimePrice;
    public TextView trialEndedView;
    public BillingClientLifecycle billingLifecycle;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public void onClick(final View v) {
        // Only get_lifetime starts a purchase; clicks from any other view do nothing here.
        if (v.getId() == R.id.get_lifetime) {
            final ProductDetails productDetails = this.billingLifecycle.queryListener;
            // Null means product details have not been loaded yet, so it starts a new query and
            // asks the user to retry instead of launching a flow with nothing to buy.
            if (productDetails == null) {
                this.billingLifecycle.queryProducts();
                Toast.makeText(this, "No Items available, please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            // The list holds exactly one entry, the lifetime product.
            final ArrayList list = new ArrayList<>();
            final ProductParams.Builder productParamsBuilder = ProductParams.newBuilder();
            productParamsBuilder.setProductDetails(productDetails);
            list.add(productParamsBuilder.buildProductParams());
            final BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            flowParamsBuilder.setProductParamsList(list);
            final BillingFlowParams flowParams = flowParamsBuilder.buildFlowParams();
            // A CancellationException raised while launching is caught and ignored, so the
            // activity stays open.
            try {
                final BillingClientLifecycle lifecycle = this.billingLifecycle;
                // Called just before billingClient is read, so the client is set up when
                // launchBillingFlow runs.
                lifecycle.ensureBillingClient();
                int responseCode = lifecycle.billingClient.launchBillingFlow(this, flowParams).a;
            }
            catch (CancellationException ex) {}
        }
    }
    
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        // These flags let the window draw under the system bars.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // An "intro" launch hides the system bars, and a swipe shows them only for a moment.
        if (this.getIntent().hasExtra("intro")) {
            WindowInsetsControllerCompat insetsControllerCompat = new WindowInsetsControllerCompat(this.getWindow(), this.getWindow().getDecorView());
            insetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars());
            insetsControllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        this.setContentView(R.layout.purchaces);
        RelativeLayout mainContent = (RelativeLayout) this.findViewById(R.id.main_content);
        NotchTask insetsListener = new NotchTask(12, this);
        // The insets listener is attached to main_content, and the next line stores the app-wide
        // billing lifecycle and reconnects it before any click can use it.
        ViewCompat.setOnApplyWindowInsetsListener(mainContent, insetsListener);
        (this.billingLifecycle = App.instance.billingLifecycle).reconnect();
        final View tryFreeView = this.findViewById(R.id.tryfree);
        this.trialEndedView = (TextView)this.findViewById(R.id.trial_ended);
        if (this.getIntent().hasExtra("touch")) {
            this.trialEndedView.setVisibility(View.VISIBLE);
            tryFreeView.setVisibility(View.GONE);
        }
        // This check runs after the "touch" check, so when both extras are present, tryfree stays
        // visible and trial_ended stays hidden.
        if (this.getIntent().hasExtra("intro")) {
            this.trialEndedView.setVisibility(View.GONE);
            tryFreeView.setVisibility(View.VISIBLE);
        }
        // This must be assigned here, because onResume runs after onCreate and writes to it.
        this.lifetimePrice = (TextView)this.findViewById(R.id.price_lifetime);
        ((Button)this.findViewById(R.id.get_lifetime)).setOnClickListener(this);
    }
    
    @Override
    public final void onPause() {
        // Unregistering here pairs with the registration in onResume, so preference changes are
        // handled only while the screen is in the foreground.
        this.getApplicationContext().getSharedPreferences("settingsPref", 0).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // The price text is refreshed on each resume, since the lifecycle's value may have changed
        // while paused.
        this.lifetimePrice.setText(this.billingLifecycle.purchaseToken);
        this.getApplicationContext().getSharedPreferences("settingsPref", 0).registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
        // The acknowledged and changed keys both close the screen, "premsettingsinfo" refreshes
        // the price text, and any other key is ignored.
        if (s.equals("premsettingsacknowledged")) {
            this.finish();
            return;
        }
        if (s.equals("premsettingschanged")) {
            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("premium", false);
            this.finish();
        }
        else if (s.equals("premsettingsinfo")) {
            this.lifetimePrice.setText(this.billingLifecycle.purchaseToken);
        }
    }
    
    public void handleMenu(final View view) {
        // menu_back uses the default back behaviour, tryfree simply closes the screen, and other
        // views are ignored.
        if (view.getId() == R.id.menu_back) {
            super.onBackPressed();
            return;
        }
        if (view.getId() == R.id.tryfree) {
            this.finish();
        }
    }
}
