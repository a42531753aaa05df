/*
 * Runs the tas accessibility service the way Robolectric creates and connects it, then checks the
 * overlay it attaches through the window manager and the global actions it performs on touches.
 * Each test first sets preferences and display state (cutout, rotation, keyguard lock), because
 * connect() and every later rebuild read them. A settings change through App or a window-state
 * event then lays the overlay out again. Touches are dispatched straight into rootOverlay, and
 * idle() advances the main looper so that debounced and posted work runs.
 */
package com.valtavio.touch.lock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.valtavio.touch.app.App;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The accessibility service as Android runs it: created, connected, then driven by touches. */
@RunWith(RobolectricTestRunner.class)
public class TasTest {

    private App app;
    private SharedPreferences prefs;
    private tas service;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Create, then connect, as the system does; idle(0) runs the work posted during connection
     * without moving the clock.
     */
    private void connect() {
        service = Robolectric.buildService(tas.class).create().get();
        service.onServiceConnected();
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Fails unless rootOverlay is among the views the window manager currently holds, so any check
     * on the returned params also shows that the overlay is attached.
     */
    private WindowManager.LayoutParams attached() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) shadowOf(wm)).getViews().contains(service.rootOverlay));
        return (WindowManager.LayoutParams) service.rootOverlay.getLayoutParams();
    }

    /**
     * Converts millimetres to pixels with the service's display metrics and truncates, so mm(4) /
     * 2 below halves an already truncated whole number.
     */
    private int mm(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, value,
                service.getResources().getDisplayMetrics());
    }

    private Vibrator vibrator() {
        return (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private int color() {
        return ((ColorDrawable) service.rootOverlay.getBackground()).getColor();
    }

    /**
     * Down time and event time are the same and there is no meta state; the event is recycled
     * right after dispatch, once the view has handled it.
     */
    private void touch(int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        service.rootOverlay.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up at one point with no clock advance between them, so the pair is a short tap,
     * never a long press.
     */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 50, 5);
        touch(MotionEvent.ACTION_UP, 50, 5);
    }

    /**
     * One MOVE jumps straight to the end point and UP lands there; the signs of dx and dy choose
     * the direction.
     */
    private void swipe(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 100, 5);
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 5 + dy);
        touch(MotionEvent.ACTION_UP, 100 + dx, 5 + dy);
    }

    private void notch() {
        // A cutout 60 px wide (x from 130 to 190) and 30 px high at the top edge, with a 30 px top
        // inset.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(
                Insets.of(0, 30, 0, 0), null, new Rect(130, 0, 190, 30), null, null));
    }

    @Test
    public void connectAttachesOverlayAroundCutoutAndBarModeCoversStatusBar() {
        notch();
        connect();

        // notch_position 5 (the default): the cutout plus touchSide (4 mm) and touchHeight (2 mm).
        WindowManager.LayoutParams p = attached();
        assertEquals(60 + mm(4), p.width);
        assertEquals(30 + mm(2), p.height);
        // x moves left by half of mm(4), so the extra width is split evenly: the overlay spans
        // from 130 - mm(4)/2 to 190 + mm(4)/2.
        assertEquals(130 - mm(4) / 2, p.x);
        assertEquals(0, p.y);
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, p.type);
        // The overlay must not ask for touches outside its bounds, so this flag bit has to be
        // clear.
        assertEquals(0, p.flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // settingschanged rebuilds the overlay from the new settings: bar mode.
        View old = service.rootOverlay;
        prefs.edit().putInt("notchORbar", 1).apply();
        app.markSettingsChanged();
        idle(0);
        // The rebuild creates a new view object instead of changing the old one's params.
        assertNotSame(old, service.rootOverlay);
        p = attached();
        assertEquals(service.getResources().getDisplayMetrics().widthPixels, p.width);
        assertEquals(tas.getStatusBarHeight(service), p.height);
        assertEquals(0, p.x + p.y);
    }

    @Test
    public void adjustPaintsGreenAndThirdModeSitsOnTheLockScreen() {
        prefs.edit().putBoolean("is3rd", true).putInt("size3rd", 90).putInt("bottom3rd", 200)
                .putInt("back3rd", 1).apply();
        connect();
        app.recordSettingsChange("adjust");
        // While the "adjust" key is recorded the background is opaque green; "notadjust" turns it
        // back to fully transparent 0.
        assertEquals(0xFF00FF00, color());
        app.recordSettingsChange("notadjust");
        assertEquals(0, color());

        // Unlocked: no third-mode square, the placeholder sits at the top.
        WindowManager.LayoutParams p = attached();
        assertTrue(p.y < 90);

        // Locked: a window change re-lays the overlay out as the lock-screen square.
        KeyguardManager km = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setKeyguardLocked(true);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        p = attached();
        int height = service.getResources().getDisplayMetrics().heightPixels;
        assertEquals(90, p.width);
        assertEquals(90, p.height);
        // Worked: with size3rd 90 and bottom3rd 200 the square is 90 by 90, its y is heightPixels
        // - 200, and it is centred at widthPixels / 2 - 45; back3rd 1 selects lock_mid_corners.
        assertEquals(height - 200, p.y);
        assertEquals(service.getResources().getDisplayMetrics().widthPixels / 2 - 45, p.x);
        assertEquals(com.valtavio.touch.R.drawable.lock_mid_corners, service.backgroundResId);

        // The third-mode sizer (adjustThird) shows the square while unlocked too.
        shadowOf(km).setKeyguardLocked(false);
        app.recordSettingsChange("adjustThird");
        // With adjustThird recorded and the keyguard unlocked, the square keeps its lock-screen y;
        // notadjustThird moves it back near the top.
        assertEquals(height - 200, attached().y);
        app.recordSettingsChange("notadjustThird");
        assertTrue(attached().y < 90);
    }

    @Test
    public void lockThenUnlockLeavesTheTopAreaAtTheSavedPosition() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(
                Insets.of(0, 30, 0, 0), null, new Rect(200, 0, 260, 30), null, null));
        // With touchSide 40 the left shift expected below is half of mm(10), from a cutout
        // starting at x 200.
        prefs.edit().putBoolean("is3rd", true).putInt("touchSide", 40).putInt("touchHeight", 20).apply();
        connect();
        int x = attached().x;
        assertEquals(200 - mm(10) / 2, x);

        KeyguardManager km = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setKeyguardLocked(true);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        shadowOf(km).setKeyguardLocked(false);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // The lock-screen layout moved the overlay, and unlocking must return it to the x computed
        // at connect.
        assertEquals(x, attached().x);
    }

    @Test
    public void eachGestureRunsItsActionOnce() {
        prefs.edit().putInt("activities_single", 1).putInt("activities_double", 4)
                .putInt("activities_long", 14).putInt("activities_right", 21)
                .putInt("activities_left", 24).putBoolean("isHaptic", true).apply();
        connect();
        ShadowAccessibilityService shadow = shadowOf(service);
        idle(600); // the 500 ms debounce counts from uptime 0

        // Two taps with no clock advance between them make one double tap; each idle(600) passes
        // the 500 ms debounce, so the next gesture counts on its own.
        tap();
        tap();
        idle(600);
        tap();
        idle(600);
        // Down, then 600 ms held before up, is the long press.
        touch(MotionEvent.ACTION_DOWN, 50, 5);
        idle(600);
        touch(MotionEvent.ACTION_UP, 50, 5);
        idle(600);
        // A 100 px swipe to the right, then a 60 px swipe down.
        swipe(100, 0);
        idle(600);
        swipe(0, 60);
        idle(600);
        // recents, screenshot, power dialog, lock screen, notifications (pull-down)
        assertEquals(Arrays.asList(3, 9, 6, 8, 4), shadow.getGlobalActionsPerformed());
        // With isHaptic each action vibrates; the last vibration lasted 30 ms.
        assertEquals(30, shadowOf(vibrator()).getMilliseconds());

        swipe(-100, 0);
        idle(600);
        // The left swipe (action 24) appears as one dispatched gesture rather than as a global
        // action.
        assertEquals(1, shadow.getGesturesDispatched().size());
    }

    @Test
    public void unlockedOnlyAndHideInLandscapeHoldActionsBack() {
        prefs.edit().putInt("activities_right", 21).putBoolean("unlockedOnly", true)
                .putBoolean("hideInLandscape", true).putBoolean("isHaptic", true).apply();
        notch();
        connect();
        ShadowAccessibilityService shadow = shadowOf(service);
        idle(600);
        KeyguardManager km = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setKeyguardLocked(true);
        // With unlockedOnly and the keyguard locked, the swipe neither performs an action nor
        // vibrates.
        swipe(100, 0);
        idle(600);
        assertTrue(shadow.getGlobalActionsPerformed().isEmpty());
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
        shadowOf(km).setKeyguardLocked(false);
        swipe(100, 0);
        idle(600);
        // Once unlocked the same swipe performs its action exactly once.
        assertEquals(Arrays.asList(8), shadow.getGlobalActionsPerformed());

        // Landscape: the overlay has no height and a side swipe does nothing.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        app.markSettingsChanged();
        idle(0);
        assertEquals(0, attached().height);
        // Turned by 90 degrees an upward swipe is the "right" gesture.
        swipe(0, -100);
        idle(600);
        // The list still holds only the earlier action, so in landscape the turned swipe did
        // nothing.
        assertEquals(1, shadow.getGlobalActionsPerformed().size());

        // Without a cutout the placeholder square (here the virtual notch) hides too.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(null);
        prefs.edit().putBoolean("isvertualnotch", true).apply();
        app.markSettingsChanged();
        idle(0);
        assertEquals(0, attached().height);
    }

    @Test
    public void displayChangeRelaysOutAfterTheDebounce() {
        connect();
        View first = service.rootOverlay;
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "+land");
        // At 100 ms the debounce has not fired and the same overlay stands; after 800 ms more it
        // has been rebuilt, and orientation follows the rotated display.
        idle(100);
        assertSame(first, service.rootOverlay);
        idle(800);
        assertNotSame(first, service.rootOverlay);
        assertEquals(Surface.ROTATION_90, service.orientation);
        attached();
        // The rebuilt window reports the same display; nothing more is rebuilt.
        View second = service.rootOverlay;
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "+land");
        idle(1000);
        assertSame(second, service.rootOverlay);
        // layoutBusy is false, so no layout is left pending once the looper is idle.
        assertFalse(service.layoutBusy);
    }
}
