/*
 * Tests SaSelect, which edits the action of one gesture named by the suffix extra. Each pick must
 * be stored as a number under activities plus that suffix, related values under per-gesture keys,
 * and a settingschanged marker in settingsPref. Without the accessibility service listed, a pick
 * saves nothing and starts the Gdpr disclosure instead. One test also builds the tas service to
 * check that it loads the WhatsApp number from the key the screen writes.
 */
package com.valtavio.touch.ui;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.valtavio.touch.R;
import com.valtavio.touch.lock.tas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaSelectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * When serviceOn is true, the tas component is listed in the secure accessibility setting
     * before opening. When it is false, nothing is written, so the screen sees no enabled service.
     */
    private SaSelect open(String suffix, boolean serviceOn) {
        if (serviceOn) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    "com.valtavio.touch/com.valtavio.touch.lock.tas");
        }
        Intent intent = new Intent(app, SaSelect.class).putExtra("suffix", suffix);
        return Robolectric.buildActivity(SaSelect.class, intent).setup().get();
    }

    @Test
    public void pickingAnActionSavesItForTheGestureAndSignalsTheService() {
        SaSelect select = open("_double", true);
        select.findViewById(R.id.activities_cam).performClick();
        // The camera action is stored as 3 under the _double key only, and the _single key stays
        // unset.
        assertEquals(3, prefs.getInt("activities_double", -1));
        assertFalse(prefs.contains("activities_single"));
        assertTrue(app.getSharedPreferences("settingsPref", 0).contains("settingschanged"));

        // A second pick replaces the first one, on screen and in the preferences.
        select.findViewById(R.id.activities_recent).performClick();
        // Recent apps is 4. The action radios behave as one group, so the camera button is
        // cleared.
        assertEquals(4, prefs.getInt("activities_double", -1));
        assertFalse(((RadioButton) select.findViewById(R.id.activities_cam)).isChecked());

        // The brightness bars save under their tags, per gesture.
        SeekBar high = select.findViewById(R.id.highSeekBar);
        // The test calls onStopTrackingTouch itself after setProgress, as a finished drag would.
        // The value 200 is then expected under activitiesBrightnessMax_double.
        high.setProgress(200);
        select.onStopTrackingTouch(high);
        assertEquals(200, prefs.getInt("activitiesBrightnessMax_double", -1));
    }

    @Test
    public void aTickInOneGroupLeavesTheOtherGroupsAsSaved() {
        SaSelect select = open("_single", true);
        // The action, the icon pack box and the size are separate groups, so each tick must leave
        // the others checked. size_big clears only size_standard, and the icon pack tick also
        // stores useIconPack.
        select.findViewById(R.id.activities_drawer).performClick();
        select.findViewById(R.id.use_iconpack).performClick();
        select.findViewById(R.id.size_big).performClick();
        assertTrue(((RadioButton) select.findViewById(R.id.activities_drawer)).isChecked());
        assertTrue(((CompoundButton) select.findViewById(R.id.use_iconpack)).isChecked());
        assertTrue(prefs.getBoolean("useIconPack", false));
        assertFalse(((RadioButton) select.findViewById(R.id.size_standard)).isChecked());

        // A new action hides the fields of the one before.
        select.findViewById(R.id.activities_dial).performClick();
        select.findViewById(R.id.activities_url).performClick();
        // After dial and then url, neither the dial number field nor the drawer settings from the
        // earlier drawer pick stays visible.
        assertEquals(View.GONE, select.findViewById(R.id.activities_dial_num).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.activities_apps_drawar_settings).getVisibility());
    }

    @Test
    public void withoutTheServiceItAsksForItAndSavesNothing() {
        SaSelect select = open("_single", false);
        select.findViewById(R.id.activities_cam).performClick();
        // No key is written, and the next started activity is the disclosure with the
        // accessibility extra.
        assertFalse(prefs.contains("activities_single"));
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(Gdpr.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("accessibility"));
    }

    @Test
    public void whatsAppNumberIsSavedUnderTheKeyTheServiceReads() {
        SaSelect select = open("_double", true);
        select.findViewById(R.id.activities_whatsapp).performClick();
        EditText number = select.findViewById(R.id.activities_whatsapp_num);
        assertEquals(View.VISIBLE, number.getVisibility());
        // The number field appears for the WhatsApp action, which is stored as 23. Setting the
        // text must be enough to save the number.
        number.setText("+49 301234");
        assertEquals(23, prefs.getInt("activities_double", -1));

        // A new service instance reads the preferences in loadSettings. whatsAppNumDouble must
        // then hold the typed number, which shows the screen and the service use the same key.
        tas service = Robolectric.buildService(tas.class).create().get();
        service.loadSettings();
        assertEquals("+49 301234", service.whatsAppNumDouble);
        // And the screen shows it again when reopened.
        EditText again = open("_double", true).findViewById(R.id.activities_whatsapp_num);
        assertEquals("+49 301234", again.getText().toString());
    }

    @Test
    public void drawerButtonOpensTheMultiSelectAppList() {
        SaSelect select = open("_left", true);
        select.findViewById(R.id.activities_drawer).performClick();
        // The drawer action is stored as 13 and shows its settings block. drawer_select then
        // starts Ac with select_app_multi true and the same _left suffix.
        assertEquals(13, prefs.getInt("activities_left", -1));
        assertEquals(View.VISIBLE, select.findViewById(R.id.activities_apps_drawar_settings).getVisibility());
        select.findViewById(R.id.drawer_select).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(Ac.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("select_app_multi", false));
        assertEquals("_left", next.getStringExtra("suffix"));
    }
}
