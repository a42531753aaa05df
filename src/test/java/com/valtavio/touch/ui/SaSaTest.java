/*
 * Tests SaSa in three modes chosen by intent extras. The settings mode saves checkboxes and radios
 * to the default preferences and marks the change in settingsPref. The permissions mode routes
 * accessibility-dependent buttons to the Gdpr disclosure, or, once the tas service is listed as
 * enabled, to system settings and SaNotch. The plain mode seeds an empty app drawer from the
 * default dialer and SMS apps and shows a notice with a link.
 */
package com.valtavio.touch.ui;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtavio.touch.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaSaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * A separate preferences file holding the settingschanged marker that a real change must
     * write.
     */
    private final SharedPreferences settingsPref = app.getSharedPreferences("settingsPref", 0);

    private SaSa open(Intent intent) {
        return Robolectric.buildActivity(SaSa.class, intent).setup().get();
    }

    /**
     * Each call consumes one intent recorded on the application's shadow, so tests call it once
     * per expected start, in order.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsAreSavedAndMarkTheSettingsChanged() {
        // Seeded before opening so the boxes must load checked.
        prefs.edit().putBoolean("isHaptic", true).putBoolean("isvertualnotch", true).apply();
        SaSa sasa = open(new Intent(app, SaSa.class).putExtra("settings", true));
        assertEquals(View.VISIBLE, sasa.findViewById(R.id.settings_card).getVisibility());
        assertEquals(View.GONE, sasa.findViewById(R.id.permissions_card).getVisibility());
        // Loading the stored state writes nothing back.
        assertTrue(((CheckBox) sasa.findViewById(R.id.haptic)).isChecked());
        assertTrue(((CheckBox) sasa.findViewById(R.id.vertualnotch)).isChecked());
        // The marker is still absent after loading, so restoring the boxes from storage must not
        // go through the save path.
        assertFalse(settingsPref.contains("settingschanged"));

        // Clicking toggles isHaptic from the seeded true to false and writes the marker.
        sasa.findViewById(R.id.haptic).performClick();
        assertFalse(prefs.getBoolean("isHaptic", true));
        assertTrue(settingsPref.contains("settingschanged"));
        sasa.findViewById(R.id.nolandscape).performClick();
        assertTrue(prefs.getBoolean("hideInLandscape", false));
        sasa.findViewById(R.id.unlocked_only).performClick();
        assertTrue(prefs.getBoolean("unlockedOnly", false));

        // The status bar radio hides the adjust button; the notch radio brings it back.
        sasa.findViewById(R.id.touch_bar).performClick();
        // notchORbar is 1 for the status bar and 0 for the notch.
        assertEquals(1, prefs.getInt("notchORbar", -1));
        assertEquals(View.GONE, sasa.findViewById(R.id.adjusttouch).getVisibility());
        sasa.findViewById(R.id.touch_notch).performClick();
        assertEquals(0, prefs.getInt("notchORbar", -1));
        assertEquals(View.VISIBLE, sasa.findViewById(R.id.adjusttouch).getVisibility());
    }

    @Test
    public void adjustAndAccessibilityGoThroughTheDisclosureUntilTheServiceRuns() {
        SaSa sasa = open(new Intent(app, SaSa.class).putExtra("permissions", true));
        assertEquals(sasa.getString(R.string.app_permissions),
                ((TextView) sasa.findViewById(R.id.extend_title)).getText().toString());
        // With no service listed, both grant_accessibility and adjusttouch start Gdpr, and the
        // first one carries the accessibility extra.
        sasa.findViewById(R.id.grant_accessibility).performClick();
        Intent disclosure = next();
        assertEquals(Gdpr.class.getName(), disclosure.getComponent().getClassName());
        assertTrue(disclosure.hasExtra("accessibility"));
        sasa.findViewById(R.id.adjusttouch).performClick();
        assertEquals(Gdpr.class.getName(), next().getComponent().getClassName());

        // Once the service's component is listed in this secure setting, a freshly opened screen
        // shows the grant box checked.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.valtavio.touch/com.valtavio.touch.lock.tas");
        sasa = open(new Intent(app, SaSa.class).putExtra("permissions", true));
        CheckBox grant = sasa.findViewById(R.id.grant_accessibility);
        assertTrue(grant.isChecked());
        // Unchecking leads to the system settings, where the service is turned off.
        grant.performClick();
        // Unchecking starts the system accessibility settings action. With the service on,
        // adjusttouch goes straight to SaNotch instead of the disclosure.
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", next().getAction());
        sasa.findViewById(R.id.adjusttouch).performClick();
        assertEquals(SaNotch.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void drawerIsSeededWithTheDialerAndSmsAppAndTheNoticeLinks() {
        // The default dialer and SMS packages are set on the shadows before opening, so the empty
        // drawer is seeded with both. The dialer gets priority 1 and the SMS app 0.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.example.dialer");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        SaSa sasa = open(new Intent(app, SaSa.class));
        assertEquals(new HashSet<>(Arrays.asList("com.example.dialer", "com.example.sms")),
                prefs.getStringSet("appsDrawer", null));
        assertEquals(1, prefs.getInt("com.example.dialer_priority", -1));
        assertEquals(0, prefs.getInt("com.example.sms_priority", -1));

        // The background notice (not on Samsung or Pixel) links dontkillmyapp.com.
        TextView notice = sasa.findViewById(R.id.alertCard);
        // The link text is the span's range of the notice. Clicking it starts an intent whose data
        // is the https form of that host.
        assertEquals(View.VISIBLE, notice.getVisibility());
        Spanned text = (Spanned) notice.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("dontkillmyapp.com",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(notice);
        assertEquals("https://dontkillmyapp.com", next().getDataString());

        // A drawer the user has set up is left alone.
        prefs.edit().putStringSet("appsDrawer", new HashSet<>(Arrays.asList("com.example.mail"))).apply();
        // The result is unused; the check is only that starting again keeps the drawer already
        // stored.
        open(new Intent(app, SaSa.class));
        assertEquals(new HashSet<>(Arrays.asList("com.example.mail")), prefs.getStringSet("appsDrawer", null));
    }
}
