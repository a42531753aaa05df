/*
 * Starts the service under Robolectric, fires action codes at it and reads the effects back from
 * framework shadows: global actions and dispatched gestures, media key events, started activities,
 * broadcasts, notifications, system settings, torch mode and vibrations. Most tests write default
 * preferences and shadow state before connect, so the service finds them when it starts. After
 * every action, settle drains the executor and the main looper so that results the executor posts
 * back are visible to the assertions. started reads started activities one at a time, so each
 * launching action is followed by one read.
 */
package com.valtavio.touch;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationAttributes;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valtavio.touch.lock.tas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTelephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each action code of the service, run through handleAction or a gesture, and the app drawer. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    private Application app;
    private SharedPreferences prefs;
    private tas service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Every test starts with activities_single at 9; the drawer test overwrites it with 13.
        prefs.edit().putInt("activities_single", 9).apply();
        // Past the service's 500 ms gesture and 300 ms track-skip debounces.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Robolectric's create runs only onCreate, so onServiceConnected, where the service starts its
     * connect-time lookups such as the default SMS package, is called by hand.
     */
    private void connect() throws Exception {
        service = Robolectric.buildService(tas.class).create().get();
        service.onServiceConnected();
        settle();
    }

    /** Runs the executor queue dry, then the main looper, then waits out any delayed message. */
    private void settle() throws Exception {
        // Each round waits on an empty task sent to the executor, then runs the main looper for
        // 400 ms of clock time; two rounds cover executor work whose result is posted to the main
        // looper, as the camera and drawer tasks do, and together move the clock 800 ms.
        for (int i = 0; i < 2; i++) {
            service.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /**
     * Every action runs with the single gesture type, which is why the tests' preference keys end
     * in _single.
     */
    private void act(int code) throws Exception {
        service.handleAction(code, "single");
        settle();
    }

    /**
     * Each call removes and returns the oldest started activity not yet read, or null when there
     * is none, so assertNull only holds once earlier intents have been read.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Gives pkg a main activity with a launcher filter, so the package manager finds a launch
     * intent for it; the app-launch and drawer tests rely on this.
     */
    private void installApp(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void globalActionsAndSwipeGoThroughTheService() throws Exception {
        connect();
        // Six codes but only five global actions: one of them goes through dispatchGesture
        // instead, and the order of the other five must match.
        for (int code : new int[] { 1, 4, 14, 21, 1001, 24 }) {
            act(code);
        }
        // screenshot, recents, power dialog, lock screen, notification shade
        assertEquals(Arrays.asList(9, 3, 6, 8, 4), shadowOf(service).getGlobalActionsPerformed());
        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
    }

    @Test
    public void mediaKeysPlayPauseNextAndPrevious() throws Exception {
        connect();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(am).setIsMusicActive(true);
        // Each action sends a down and an up event, so three actions give six key codes: 85, 87
        // and 88 are the KeyEvent play/pause, next and previous keys. settle moves the clock 800
        // ms, past the 300 ms skip debounce, so act(15) and act(16) both send.
        act(2);
        act(15);
        act(16);
        List<Integer> codes = new ArrayList<>();
        for (KeyEvent e : shadowOf(am).getDispatchedMediaKeyEvents()) {
            codes.add(e.getKeyCode());
        }
        assertEquals(Arrays.asList(85, 85, 87, 87, 88, 88), codes);
        // A second skip inside 300 ms is dropped.
        service.handleAction(15, "single");
        service.handleAction(15, "single");
        settle();
        // The pair of calls adds 2 events, not 4, to the earlier 6.
        assertEquals(8, shadowOf(am).getDispatchedMediaKeyEvents().size());
    }

    @Test
    public void cameraOpensTheResolvedAppAndTheSecureCaptureWhenLocked() throws Exception {
        // com.cam is the resolver for the still-image action, so CameraLaunchTask picks it in its
        // first lookup and the task it posts to the main looper pins the intent to that package.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.cam", "com.cam.Shoot"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), camera);
        connect();
        act(3);
        Intent intent = started();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, intent.getAction());
        assertEquals("com.cam", intent.getPackage());

        // With the keyguard locked, code 3 starts the secure image-capture action instead; only
        // its action is checked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        act(3);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE_SECURE, started().getAction());
    }

    @Test
    public void ringerModesAndDoNotDisturbNeedPolicyAccess() throws Exception {
        connect();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Without notification policy access, neither code 5 nor code 18 changes the ringer mode.
        act(5);
        act(18);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());

        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        // With access granted, code 5 goes to silent, then each code 17 moves silent to normal and
        // normal to vibrate.
        act(5);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        act(17);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        act(17);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());

        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        // Code 18 switches the interruption filter between ALL and PRIORITY, in both directions.
        act(18);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
        act(18);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
    }

    @Test
    public void intentsForAppSmsDialUrlAndWhatsApp() throws Exception {
        installApp("com.example.app");
        // The default SMS package must be set before connect, because the service looks it up once
        // at connect and pins the SMS intent to it.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.sms");
        prefs.edit().putString("selectedApp", "com.example.app")
                .putString("sms_num_single", "555")
                .putString("dial_num_single", "123")
                .putString("activitiesUrl_single", "example.com")
                .putString("cun_num_single", "+49 30-1234").apply();
        connect();

        act(6);
        Intent launch = started();
        assertEquals("com.example.app", launch.getComponent().getPackageName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        act(7);
        Intent sms = started();
        assertEquals("sms:555", sms.getDataString());
        assertEquals("com.sms", sms.getPackage());

        act(9);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());

        act(11);
        Intent url = started();
        assertEquals("http://example.com", url.getDataString());
        assertEquals("http:", url.getSelector().getDataString());

        // Code 23 targets a fixed conversation component; the jid extra keeps only the digits of
        // cun_num_single, followed by a fixed domain.
        act(23);
        Intent wa = started();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"), wa.getComponent());
        assertEquals("49301234@s.whatsapp.net", wa.getStringExtra("jid"));

        // A blank app for the gesture launches nothing.
        prefs.edit().putString("selectedApp", " ").apply();
        // Code 200 runs between a preference edit and the next action here and in the automation
        // test; the assertion after it relies on the edited value being used.
        act(200);
        act(6);
        assertNull(started());
    }

    @Test
    public void automationBroadcastAlternatesStartAndIndexThreeNotifies() throws Exception {
        // Index 1 sets the broadcast target; the two act(10) calls check, through the last two
        // broadcasts, that the start extra flips from true to false.
        prefs.edit().putInt("taskerAppIndex_single", 1).apply();
        connect();
        act(10);
        act(10);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent first = sent.get(sent.size() - 2);
        assertEquals("com.valtavio.touch.TASK", first.getAction());
        assertEquals("com.llamalab.automate", first.getPackage());
        assertEquals("single", first.getStringExtra("type"));
        assertTrue(first.getBooleanExtra("start", false));
        assertFalse(sent.get(sent.size() - 1).getBooleanExtra("start", true));

        prefs.edit().putInt("taskerAppIndex_single", 3).apply();
        act(200);
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        // With index 3 the broadcast count must not grow; a notification is posted instead, with
        // the gesture type in its title and two actions.
        act(10);
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("automate", n.getChannelId());
        assertEquals("Touch The Notch single", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, n.actions.length);
    }

    @Test
    public void brightnessAndAutoRotateToggle() throws Exception {
        prefs.edit().putInt("activitiesBrightnessMin_single", 30)
                .putInt("activitiesBrightnessMax_single", 200).apply();
        connect();
        android.content.ContentResolver cr = app.getContentResolver();
        // Starting in automatic mode, code 12 switches to manual and sets the stored minimum of
        // 30; the next call sets the maximum of 200.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        act(12);
        assertEquals(0, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(30, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        act(12);
        assertEquals(200, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));

        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        act(20);
        assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION));
        act(20);
        assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void torchTogglesTheBackFlashCamera() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cm = app.getSystemService(CameraManager.class);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera 0 faces front and has no flash flag, so the torch must go to camera 1, the back
        // camera with a flash; each code 8 inverts the stored torch state.
        shadowOf(cm).addCamera("0", front);
        shadowOf(cm).addCamera("1", back);
        connect();
        act(8);
        assertTrue(shadowOf(cm).getTorchMode("1"));
        act(8);
        assertFalse(shadowOf(cm).getTorchMode("1"));
    }

    @Test
    public void hapticsFollowTheGestureAndTheClickCode() throws Exception {
        prefs.edit().putBoolean("isHaptic", true).apply();
        connect();
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // The gesture path is called directly with code 9, and its vibration lasts 30 ms with
        // media usage; the plain handleAction call below must vibrate with touch usage instead.
        service.gestureType = "single";
        service.actionCode = 9;
        service.fireGesture();
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertEquals(VibrationAttributes.USAGE_MEDIA,
                ((VibrationAttributes) shadowOf(vibrator).getVibrationAttributesFromLastVibration()).getUsage());
        service.handleAction(999713, "single");
        assertEquals(VibrationAttributes.USAGE_TOUCH,
                ((VibrationAttributes) shadowOf(vibrator).getVibrationAttributesFromLastVibration()).getUsage());
    }

    @Test
    public void drawerShowsAppsInPriorityOrderThenCloseLaunchesOnTapAndHidesOnOutsideTouch() throws Exception {
        installApp("com.a");
        installApp("com.b");
        // The set as Ac saves it: apps and their order, no close entry.
        prefs.edit().putInt("activities_single", 13)
                .putStringSet("appsDrawer", new HashSet<>(Arrays.asList("com.b", "com.a")))
                .putInt("com.a_priority", 1).putInt("com.b_priority", 3)
                .apply();
        // At connect, DrawerLoadTask adds dismiss to the saved set and sorts by _priority with
        // 1000 for a missing key, so com.a at 1, com.b at 3 and dismiss at 1000 give the child
        // order asserted below.
        connect();
        LinearLayout icons = service.appsDrawerLayout;
        assertEquals(3, icons.getChildCount());
        assertEquals("com.a", icons.getChildAt(0).getTag());
        assertEquals("com.b", icons.getChildAt(1).getTag());
        assertEquals("dismiss", icons.getChildAt(2).getTag());
        assertEquals(View.GONE, service.drawerScroll.getVisibility());

        service.gestureType = "single";
        // Code 13, also stored in activities_single, is the drawer action; firing it shows
        // drawerScroll.
        service.actionCode = 13;
        service.fireGesture();
        assertEquals(View.VISIBLE, service.drawerScroll.getVisibility());
        // Tapping an app icon launches that package and closes the drawer.
        icons.getChildAt(1).performClick();
        assertEquals("com.b", started().getComponent().getPackageName());
        assertEquals(View.GONE, service.drawerScroll.getVisibility());

        service.setDrawerVisible(true);
        MotionEvent outside = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
        // An ACTION_OUTSIDE touch on the drawer is consumed and closes it.
        assertTrue(service.onTouch(service.drawerScroll, outside));
        assertEquals(View.GONE, service.drawerScroll.getVisibility());

        service.setDrawerVisible(true);
        // The dismiss entry only closes the drawer; no activity starts.
        icons.getChildAt(2).performClick();
        assertEquals(View.GONE, service.drawerScroll.getVisibility());
        assertNull(started());
    }
}
