/*
 * Tests the Sa activity across the first-run intro, the gesture buttons, cutout measurement, the
 * lock switch, the rating prompt, sharing and the overflow menu. Most tests seed intro_seen first;
 * without it the intro is shown, as the first-run test checks. Preferences written while a screen
 * is open, such as premium, must be picked up without a restart. open() can list the tas service
 * as enabled before the activity starts.
 */
package com.valtavio.touch.ui;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valtavio.touch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The main looper is idled after setup so work posted during startup has run before any
     * assertion.
     */
    private Sa open(boolean serviceOn) {
        if (serviceOn) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    "com.valtavio.touch/com.valtavio.touch.lock.tas");
        }
        Sa sa = Robolectric.buildActivity(Sa.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sa;
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gestureButtonsShowTheirActionAndOpenThePickerOrThePurchase() {
        // activities_single 1 must label the single button with its title, a newline, then the
        // screenshot action name.
        prefs.edit().putBoolean("intro_seen", true).putInt("activities_single", 1).apply();
        Sa sa = open(false);
        Button single = sa.findViewById(R.id.activities_single);
        assertEquals(sa.getString(R.string.activities_single) + "\n" + sa.getString(R.string.activities_screenshot),
                single.getText().toString());
        // Without premium the other gestures carry the badge and lead to the purchase screen.
        assertNotNull(((Button) sa.findViewById(R.id.activities_double)).getCompoundDrawablesRelative()[2]);
        // Without premium, double starts Purs, while single starts SaSelect with the _single
        // suffix.
        sa.findViewById(R.id.activities_double).performClick();
        assertEquals(Purs.class.getName(), next().getComponent().getClassName());
        single.performClick();
        Intent picker = next();
        assertEquals(SaSelect.class.getName(), picker.getComponent().getClassName());
        assertEquals("_single", picker.getStringExtra("suffix"));
        // An assigned gesture without the service shows the alert card, which opens the disclosure.
        assertEquals(View.VISIBLE, sa.findViewById(R.id.alertCard).getVisibility());
        sa.findViewById(R.id.alertCard).performClick();
        assertTrue(next().hasExtra("accessibility"));

        // Premium bought while the screen is open: badges go and every gesture opens the picker.
        prefs.edit().putBoolean("premium", true).apply();
        // Writing premsettingschanged is what the open screen must react to: right after, the
        // badge is gone and left opens the picker, with no restart.
        app.getSharedPreferences("settingsPref", 0).edit().putLong("premsettingschanged", 1L).apply();
        assertNull(((Button) sa.findViewById(R.id.activities_double)).getCompoundDrawablesRelative()[2]);
        sa.findViewById(R.id.activities_left).performClick();
        assertEquals("_left", next().getStringExtra("suffix"));
        assertEquals(View.VISIBLE, sa.findViewById(R.id.managesubs_layout).getVisibility());
    }

    @Test
    public void cutoutBoundsLandInThePreferences() {
        prefs.edit().putBoolean("intro_seen", true).apply();
        // The cutout is a 60 px top inset with a bounding rect from x 130 to 190 and y 0 to 60.
        // The stored left is 130, the width 190 − 130 = 60 and the height 60. notchBottom_dp is
        // also 60, since a density of 1 keeps px and dp equal.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(
                Insets.of(0, 60, 0, 0), null, new Rect(130, 0, 190, 60), null, null));
        open(false);
        assertTrue(prefs.getBoolean("isnotch", false));
        assertEquals(130, prefs.getInt("notchLeft", -1));
        assertEquals(60, prefs.getInt("notchwidth", -1));
        assertEquals(60, prefs.getInt("notchhight", -1));
        assertEquals(60f, prefs.getFloat("notchBottom_dp", -1f), 0.01f);
        assertEquals(5, prefs.getInt("placing", -1));
        // Left edge 130 of a 320 px wide screen is neither past 213 nor under 80: centre.
        assertEquals(0, prefs.getInt("notch_position", -1));
        assertTrue(prefs.getBoolean("screenValueSeteee", false));
        assertTrue(app.getSharedPreferences("settingsPref", 0).contains("settingschanged"));

        // Measured once only: a later start keeps the stored bounds.
        prefs.edit().putInt("notchLeft", 7).apply();
        open(false);
        assertEquals(7, prefs.getInt("notchLeft", -1));
    }

    @Test
    public void lockSwitchNeedsTheServiceThenSavesIs3rd() {
        prefs.edit().putBoolean("intro_seen", true).apply();
        Sa sa = open(false);
        Switch lock = sa.findViewById(R.id.activities_lock);
        // Without the service, the switch leaves is3rd unset and starts SaSa with the permissions
        // extra. adjusttouch starts the Gdpr disclosure.
        lock.performClick();
        Intent permissions = next();
        assertEquals(SaSa.class.getName(), permissions.getComponent().getClassName());
        assertTrue(permissions.hasExtra("permissions"));
        assertFalse(prefs.contains("is3rd"));
        sa.findViewById(R.id.adjusttouch).performClick();
        assertEquals(Gdpr.class.getName(), next().getComponent().getClassName());

        // With is3rd already true and the service on, the switch loads checked, a click stores
        // false, and adjust_third starts SaNotch with the third extra.
        prefs.edit().putBoolean("is3rd", true).apply();
        sa = open(true);
        lock = sa.findViewById(R.id.activities_lock);
        assertTrue(lock.isChecked());
        lock.performClick();
        assertFalse(prefs.getBoolean("is3rd", true));
        sa.findViewById(R.id.adjust_third).performClick();
        Intent adjust = next();
        assertEquals(SaNotch.class.getName(), adjust.getComponent().getClassName());
        assertTrue(adjust.hasExtra("third"));
    }

    @Test
    public void introShowsOnFirstRunUntilNext() {
        // With no intro_seen, the intro is visible and its agree text ends with the policy string.
        // Next hides it and stores intro_seen.
        Sa sa = open(false);
        View intro = sa.findViewById(R.id.intro_inner_stub);
        assertEquals(View.VISIBLE, intro.getVisibility());
        TextView iagr = sa.findViewById(R.id.intro_iagr);
        assertTrue(iagr.getText().toString().endsWith(sa.getString(R.string.policy)));
        sa.findViewById(R.id.intro_btn_next).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        assertTrue(prefs.getBoolean("intro_seen", false));
    }

    @Test
    public void ratingPromptNeedsStarsAndSendsHighRatingsToTheStore() {
        // With intro_seen and isseen both true, the rating prompt shows at start. OK without stars
        // only shows a toast and keeps the prompt.
        prefs.edit().putBoolean("intro_seen", true).putBoolean("isseen", true).apply();
        Sa sa = open(false);
        View prompt = sa.findViewById(R.id.ads_dialog_stub);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        sa.findViewById(R.id.ok).performClick();
        assertEquals(sa.getString(R.string.rate_pick_stars), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, prompt.getVisibility());

        LinearLayout inner = sa.findViewById(R.id.innerlayout);
        ((RatingBar) inner.getChildAt(0)).setRating(5f);
        assertEquals(sa.getString(R.string.rate_tip_high), ((TextView) inner.getChildAt(1)).getText().toString());
        sa.findViewById(R.id.ok).performClick();
        assertTrue(next().getDataString().contains("id=com.valtavio.touch"));
        assertTrue(prefs.getBoolean("user_rated", false));
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void shareCarriesTheReferralCodeAndTheMenuOpensTheTerms() {
        prefs.edit().putBoolean("intro_seen", true).apply();
        Sa sa = open(false);
        // share accepts a null view. The first call creates a 10-character referral code, stores
        // it and ends the share text with the referrer parameter. The second call must reuse the
        // stored code.
        sa.share(null);
        String code = prefs.getString("referal_code", "null");
        assertEquals(10, code.length());
        assertTrue(next().getStringExtra(Intent.EXTRA_TEXT).endsWith("&referrer=" + code));
        sa.share(null);
        assertEquals(code, prefs.getString("referal_code", "null"));
        // Consumes the second share intent so the next read gets the one started from the menu.
        next();

        sa.findViewById(R.id.menu_more).performClick();
        // Idled so the popup the click opened is shown before it is read. Its content is either
        // the list itself or a view holding android.R.id.list.
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : content.findViewById(android.R.id.list);
        // The first menu item must start a view intent for the terms page.
        list.performItemClick(null, 0, 0);
        assertEquals("http://www.vendor.example/terms.html", next().getDataString());
    }
}
