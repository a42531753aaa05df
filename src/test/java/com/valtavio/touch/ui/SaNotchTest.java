/*
 * Tests the SaNotch adjust screen in the two variants chosen by the third extra. One variant sets
 * the lock-screen target's size and shape; the other sets the notch touch area's side, height and
 * position. Each control must write its value to the default preferences at once, and not now must
 * restore the defaults both in storage and on the bars. The last test builds and connects a tas
 * service first, then checks that resuming and pausing the screen switch its adjust flags on and
 * off.
 */
package com.valtavio.touch.ui;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtavio.touch.R;
import com.valtavio.touch.lock.tas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaNotchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default store the activity writes to, read through the Robolectric application.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * setup() drives create, start and resume, so the activity is already resumed. The controller
     * is returned so a test can pause it later.
     */
    private ActivityController<SaNotch> open(boolean third) {
        Intent intent = new Intent(app, SaNotch.class);
        if (third) intent.putExtra("third", true);
        return Robolectric.buildActivity(SaNotch.class, intent).setup();
    }

    @Test
    public void lockScreenVariantSavesTheTargetSizeAndShape() {
        SaNotch notch = open(true).get();
        assertEquals(View.GONE, notch.findViewById(R.id.size_notch_settings).getVisibility());
        assertEquals(View.VISIBLE, notch.findViewById(R.id.size_third_settings).getVisibility());
        int size = ((SeekBar) notch.findViewById(R.id.thirdSizeSeekBar)).getProgress();
        // The _A button steps the size by one. From progress n, size3rd becomes n + 1 and
        // size3rd_dp is that value over the display density; for example, 81 at density 1.5 gives
        // 54.
        notch.findViewById(R.id.thirdSizeSeekBar_A).performClick();
        assertEquals(size + 1, prefs.getInt("size3rd", -1));
        assertEquals((size + 1) / app.getResources().getDisplayMetrics().density, prefs.getFloat("size3rd_dp", -1), 0.01);
        notch.findViewById(R.id.third_shape_solid).performClick();
        // The solid shape is stored as back3rd 2.
        assertEquals(2, prefs.getInt("back3rd", -1));

        // "Not now" puts the vendor defaults back; OK closes the screen.
        notch.findViewById(R.id.not_now).performClick();
        // After not now, both size3rd and the bar are back at the progress read before the step,
        // so that starting progress is the default.
        assertEquals(size, prefs.getInt("size3rd", -1));
        assertEquals(size, ((SeekBar) notch.findViewById(R.id.thirdSizeSeekBar)).getProgress());
        notch.findViewById(R.id.ok).performClick();
        assertTrue(notch.isFinishing());
    }

    @Test
    public void notchBarsSaveTheTouchAreaAndShowTheValue() {
        SaNotch notch = open(false).get();
        // From the defaults, _A moves side from 16 to 17 and _M moves height from 8 to 7. The
        // label shows the string, a spaced colon, then the number.
        notch.findViewById(R.id.notchSideSeekBar_A).performClick();
        assertEquals(17, prefs.getInt("touchSide", -1));
        assertEquals(notch.getString(R.string.notch_side) + " : 17", ((TextView) notch.findViewById(R.id.notch_side)).getText().toString());
        notch.findViewById(R.id.notchHeightSeekBar_M).performClick();
        assertEquals(7, prefs.getInt("touchHeight", -1));
        notch.findViewById(R.id.notch_position_right).performClick();
        // The right position is stored as notch_position 1. Not now then puts side back to 16 and
        // height back to 8.
        assertEquals(1, prefs.getInt("notch_position", -1));
        notch.findViewById(R.id.not_now).performClick();
        assertEquals(16, prefs.getInt("touchSide", -1));
        assertEquals(8, prefs.getInt("touchHeight", -1));
        // The screen shows what "Detect again" saved.
        assertEquals(16, ((SeekBar) notch.findViewById(R.id.notchSideSeekBar)).getProgress());
        assertEquals(8, ((SeekBar) notch.findViewById(R.id.notchHeightSeekBar)).getProgress());
        assertEquals(notch.getString(R.string.notch_height) + " : 8", ((TextView) notch.findViewById(R.id.notch_height)).getText().toString());
    }

    @Test
    public void resumeAndPausePutTheServiceIntoAndOutOfAdjustMode() {
        // The service is created and connected by hand before the screen opens, so the activity
        // has a running instance whose flags it sets on resume.
        tas service = Robolectric.buildService(tas.class).create().get();
        service.onServiceConnected();

        ActivityController<SaNotch> notch = open(false);
        assertTrue(service.adjustMode);
        notch.pause();
        assertFalse(service.adjustMode);

        // The third variant sets thirdAdjust instead and leaves adjustMode off. Its pause clears
        // thirdAdjust.
        ActivityController<SaNotch> third = open(true);
        assertTrue(service.thirdAdjust);
        assertFalse(service.adjustMode);
        third.pause();
        assertFalse(service.thirdAdjust);
    }
}
