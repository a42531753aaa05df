package com.valtavio.touch.lock;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtavio.touch.R;
import com.valtavio.touch.ui.Purs;

import app.tasks.ActionRunnable;
import app.tasks.SettingsUpdater;

import device.ActionHandler;
import device.BrightnessTask;
import device.CameraLaunchTask;
import device.DeviceActionTask;
import device.DrawerApp;
import device.DrawerLoadTask;
import device.GestureCallback;
import device.MessageCallback;
import device.NotificationMediaTask;
import device.ScanTaskListener;
import device.ServiceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.app.NotificationCompat;
import androidx.core.view.ViewCompat;

/**
 * The service registers itself for all four listener roles: drawer icons call onClick, the overlay
 * and drawer call onTouch, the settingsPref file calls onSharedPreferenceChanged and
 * DisplayManager calls the display methods, so every path reads and writes the same instance
 * fields on the main thread.
 */
public class tas extends AccessibilityService
        implements
        android.view.View.OnClickListener,
        android.view.View.OnTouchListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        DisplayManager.DisplayListener {
    public static final int DEFAULT_MODE;

    /**
     * Minimum horizontal travel in pixels for a swipe. loadSettings sets it to 20% of notchWidth,
     * but rebuildOverlay then replaces it with half the status bar height, so after startup a 72
     * px bar gives 36 px.
     */
    public int horizontalSwipeMin = 100;
    /**
     * Minimum vertical travel in pixels for a swipe; rebuildOverlay sets it to a third of the
     * status bar height, so a 72 px bar gives 24 px.
     */
    public int verticalSwipeMin = 10;
    /**
     * Set when ACTION_MOVE fires a swipe, so later moves in the same touch are ignored and
     * ACTION_UP neither re-fires nor treats the touch as a tap; cleared on ACTION_DOWN and
     * ACTION_CANCEL.
     */
    public boolean swipeHandled = false;
    public float downX;
    public float downY;
    /**
     * Set when ACTION_UP fires a fast swipe that ACTION_MOVE had not yet caught; cleared with the
     * other touch flags on down and cancel.
     */
    public boolean gestureFired = false;
    /**
     * Scaled touch slop from ViewConfiguration; once the finger moves further than this on either
     * axis the touch counts as a drag and the pending long press is removed.
     */
    public int touchSlop;
    public int longPressTimeout;
    /**
     * Time window in milliseconds, from ViewConfiguration, in which a second tap-up counts as a
     * double tap and within which a lone tap waits for tapTimeoutTask.
     */
    public int doubleTapTimeout;
    /**
     * Wall-clock time of ACTION_DOWN; ACTION_UP divides the distance travelled by the elapsed time
     * to get a swipe speed in pixels per millisecond.
     */
    public long downTime = 0L;
    /**
     * Time of the last single tap-up, compared with the next tap-up for double-tap detection; zero
     * means no first tap is pending.
     */
    public long lastTapTime = 0L;
    public boolean dragging = false;
    /**
     * When true, moves are ignored and ACTION_UP returns without tap handling; onTouch itself only
     * clears it, on down and on cancel.
     */
    public boolean gestureDone = false;
    /**
     * Main-looper handler that holds the long-press and tap-timeout runnables; onTouch posts and
     * removes them and onDestroy clears both.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on ACTION_DOWN with longPressTimeout as delay and removed when the touch becomes a
     * drag, on up and on cancel, so it can run only while the finger stays down and still for the
     * full timeout.
     */
    public final ServiceTask longPressTask = new ServiceTask(0, this);
    /**
     * Posted after a first tap with doubleTapTimeout as delay; a second tap inside that window
     * removes it and fires the double-tap slot instead.
     */
    public final ServiceTask tapTimeoutTask = new ServiceTask(1, this);
    /**
     * Stays -1 until onServiceConnected reads the real display size; onDisplayMetricsChanged
     * updates it before the delayed displayChangeTask runs.
     */
    public int lastDisplayWidth = -1;
    public int lastDisplayHeight = -1;
    /**
     * Posted 800 ms after a display change and reposted on each further change, so a burst of
     * changes runs it once.
     */
    public final ServiceTask displayChangeTask = new ServiceTask(2, this);
    /**
     * Main-looper handler with a MessageCallback; it is the handler DisplayManager delivers
     * display callbacks on, and it carries the delayed displayChangeTask and the what 999 messages
     * queued by scheduleAction.
     */
    public final Handler displayHandler = new Handler(Looper.getMainLooper(), new MessageCallback(this));
    /**
     * Uptime of the last accepted gesture; fireGesture drops any gesture less than 500 ms after
     * it.
     */
    public long lastFireTime = 0L;
    /**
     * toggleTorch returns at once while this is null or hasFlash is false.
     */
    public String torchCameraId = null;
    public int torchStrengthLevel = 1;
    public boolean hasFlash = false;
    /**
     * Uptime of the last accepted track-skip request, used by the 300 ms debounce in skipTrack.
     */
    public long lastTrackSkipTime = 0L;

    /**
     * Real display height from rebuildOverlay; dispatchSwipeGesture draws its stroke between one
     * third and two thirds of it.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Distance in pixels from the bottom of the display to the top of the lock-screen target; the
     * layout pass places it at y = displayHeight - thirdBottom.
     */
    public int thirdBottom;
    /**
     * Side in pixels of the square lock-screen target, stored as "size3rd" or taken from the
     * vendor default offset.
     */
    public int size3rd;
    /**
     * Drawable painted behind the lock-screen target, picked from backStyle by loadSettings and
     * again by action 201 "notadjust".
     */
    public int backgroundResId;
    public int backStyle;
    public boolean thirdMode;
    /**
     * Set by action 10002 and cleared by 10001; while set, the layout pass skips the lock-screen
     * target and the overlay stays transparent.
     */
    public boolean suspended;
    /**
     * Last bounding rectangle found by detectNotch; with notchPosition 5 the layout pass sizes the
     * window around this rectangle instead of the stored notch size.
     */
    public Rect notchBounds;
    /**
     * Slot name for the current gesture: "single", "long", "double", "right" or "left"; the
     * per-slot lookups in handleAction switch on it.
     */
    public String gestureType;
    public int notchWidth;
    public int notchHeight;
    public int notchLeft;
    /**
     * Density-independent copies of the notch size and offset; loadSettings and each layout pass
     * convert them back to pixels.
     */
    public float notchWidthDp;
    public float notchHeightDp;
    public float notchLeftDp;
    /**
     * Action number of the gesture being handled; fireGesture opens the drawer for 13 and
     * otherwise passes it to handleAction, and vibrateFeedback does nothing for 0.
     */
    public int actionCode;
    /**
     * 0, 1 or 2, giving overlayHeight of one, four thirds or two status bar heights.
     */
    public int sizingMode;
    /**
     * Extra touch height in quarter millimetres: the default 8 becomes 2 mm in the layout pass.
     */
    public int touchHeight;
    /**
     * Extra touch width in quarter millimetres (default 16, that is 4 mm), unless side swipes are
     * set, in which case the layout pass reads it as twice a dp value.
     */
    public int touchSide;
    /**
     * Flipped each time action 10 runs and sent as the "start" extra, so successive triggers
     * alternate between true and false.
     */
    public boolean startToggle;
    public boolean torchOn;
    /**
     * True when any of the five slots is set to action 13; only then does rebuildOverlay build the
     * app drawer.
     */
    public boolean drawerEnabled;
    /**
     * Set by loadSettings; until it is true the layout pass skips its size math and the overlay is
     * kept GONE.
     */
    public boolean settingsLoaded;
    /**
     * Black oval drawn behind a virtual notch; rebuildOverlay creates it once, when first needed,
     * and onDestroy drops it.
     */
    public GradientDrawable backgroundDrawable;
    /**
     * Package launched by action 6 for the single slot; the other four slots default to it when
     * they have no stored value.
     */
    public String selectedApp;
    public String selectedAppLong;
    public String selectedAppDouble;
    public String selectedAppRight;
    public String selectedAppLeft;
    /**
     * Index 0 to 3 choosing the target of action 10's broadcast for this slot; 3 posts a
     * notification instead of broadcasting. The other slots default to this value.
     */
    public int taskerIndexSingle;
    public int taskerIndexLong;
    public int taskerIndexDouble;
    public int taskerIndexRight;
    public int taskerIndexLeft;
    public String whatsAppNumSingle;
    public String whatsAppNumLong;
    public String whatsAppNumDouble;
    public String whatsAppNumRight;
    public String whatsAppNumLeft;
    public String smsNumSingle;
    public String smsNumLong;
    public String smsNumDouble;
    public String smsNumRight;
    public String smsNumLeft;
    /**
     * When non-null, the SMS intent of action 7 is restricted to this package.
     */
    public String smsPackage;
    /**
     * Upper value per slot; applyBrightness passes it with the matching minimum to BrightnessTask.
     */
    public int brightnessMaxSingle;
    public int brightnessMaxLong;
    public int brightnessMaxDouble;
    public int brightnessMaxRight;
    public int brightnessMaxLeft;
    public int brightnessMinSingle;
    public int brightnessMinLong;
    public int brightnessMinDouble;
    public int brightnessMinRight;
    public int brightnessMinLeft;
    public String dialNumSingle;
    public String dialNumLong;
    public String dialNumDouble;
    public String dialNumRight;
    public String dialNumLeft;
    public String activitiesUrlSingle;
    public String activitiesUrlLong;
    public String activitiesUrlDouble;
    public String activitiesUrlRight;
    public String activitiesUrlLeft;
    public boolean foldableEnabled;
    public boolean hasHingeSensor;
    public boolean connected;
    /**
     * displayRotation reduced to ROTATION_0, ROTATION_90 or ROTATION_270; ROTATION_180 becomes
     * ROTATION_0, so upside-down portrait maps swipes like portrait.
     */
    public int orientation;
    public int displayRotation;
    public HorizontalScrollView drawerScroll;
    /**
     * 1 makes the window span the full width and the status bar height; 0 keeps it around the
     * notch.
     */
    public int notchOrBarMode;
    /**
     * While set, the overlay is painted green and the layout pass keeps that colour.
     */
    public boolean adjustMode;
    public boolean hapticEnabled;
    /**
     * Stored as "isseen"; fireGesture writes true the first time a gesture passes its checks.
     */
    public boolean hasBeenSeen;
    /**
     * Forces the lock-screen target layout and makes isScreenLocked report true, so the target can
     * be placed while the device is unlocked.
     */
    public boolean thirdAdjust;
    public boolean virtualNotch;
    public boolean hasNotch;
    /**
     * Whether the drawer should be visible; kept even when the drawer views do not exist.
     */
    public boolean drawerShown;
    public boolean hideInLandscape;
    public boolean unlockedOnly;
    /**
     * Horizontal row of app icons held inside drawerScroll; DrawerLoadTask is handed the spacing
     * for filling it.
     */
    public LinearLayout appsDrawerLayout;
    /**
     * Touch window attached through WindowManager; onTouch receives its events.
     */
    public RelativeLayout rootOverlay;
    /**
     * rebuildOverlay fills this from resource metrics and the layout pass then replaces it with
     * the real display size.
     */
    public int displayWidth;
    public int fullHeight;
    public int displayHeight;
    /**
     * Height of the drawer window, from statusBarHeight and sizingMode.
     */
    public int overlayHeight;
    public int statusBarHeight;
    /**
     * 0 centres the touch area, 1 and -1 pin it to opposite edges, and 5, the default, uses the
     * cutout rectangle from detectNotch.
     */
    public int notchPosition;
    /**
     * Action number for each slot, with 0 meaning none; when all five are 0 fireGesture ignores
     * every gesture.
     */
    public int activitiesSingle;
    public int activitiesDouble;
    public int activitiesLong;
    public int activitiesRight;
    public int activitiesLeft;
    public WindowManager.LayoutParams overlayParams;
    /**
     * Single-thread executor shared by all background tasks, so they run one at a time in submit
     * order.
     */
    public ExecutorService executor;
    /**
     * Set while the layout pass runs so a nested refreshLayout returns at once; cleared at the end
     * of the pass and by several actions before they ask for a new layout.
     */
    public boolean layoutBusy;

    static {
        DEFAULT_MODE = 0;
        Arrays.asList(new Integer[] { 1, 4, 7, 9, 10, 11, 14, 21, 22, 23, 24 });
    }

    /**
     * Truncates toward zero: 10.5 dp at density 2.75 is 28.875 and gives 28 px.
     */
    public static int floatDpToPx(float dp, tas context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * The integer dp value times density, truncated: 48 dp at density 2.75 gives 132 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Converts millimetres to pixels using the display's xdpi: 1 mm at 420 xdpi is about 16
     * px.
     */
    public static int mmToPx(int mm, tas context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, metrics);
    }

    /**
     * Uses the platform's status_bar_height dimension when it exists; otherwise 24 dp rounded up,
     * so density 2.625 gives 63 px. A zero result from either path is replaced with dpToPx(24).
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = (int) Math.ceil((24 * context.getResources().getDisplayMetrics().density));
        }
        if (result == 0) {
            result = dpToPx(context, 24);
        }
        return result;
    }

    /**
     * A null name counts as a system package; so do the framework package, any name containing
     * "resolver" and the internal app package.
     */
    public static boolean isSystemPackage(String pkg) {
        if (pkg == null)
            return true;
        return pkg.equals("android")
                || pkg.contains("resolver")
                || pkg.equals("com.android.internal.app");
    }

    @Override
    public final void onInterrupt() {

    }

    /**
     * Order matters here: status bar height must be known before loadSettings adds it to the
     * vendor bottom offset, and loadSettings must run before rebuildOverlay, which reads
     * virtualNotch, drawerEnabled and settingsLoaded.
     */
    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        ensureExecutor();
        // Clears overlay views left from an earlier connection before new ones are built.
        removeOverlayViews();
        getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");

        Context context = getApplicationContext();

        SharedPreferences prefs = context.getSharedPreferences("settingsPref", MODE_PRIVATE);
        // Unregistered again in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);

        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

        connected = true;
        statusBarHeight = getStatusBarHeight(this);
        ((DisplayManager) getSystemService(DISPLAY_SERVICE)).registerDisplayListener(this, displayHandler);

        loadSettings();
        rebuildOverlay();

        ensureExecutor();
        // Both tasks go to the single-thread executor, so ServiceTask(3) finishes before
        // DeviceActionTask(2) starts.
        executor.execute(new ServiceTask(3, this));

        ensureExecutor();
        executor.execute(new DeviceActionTask(2, this));

        // Records the starting real display size as the baseline for later display changes.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            DisplayMetrics m = new DisplayMetrics();
            display.getRealMetrics(m);
            lastDisplayWidth = m.widthPixels;
            lastDisplayHeight = m.heightPixels;
            display.getRotation();
        }
    }

    @Override
    public final void onDisplayAdded(int displayId) {
    }

    /**
     * Reads the real size and rotation of the default display, whatever displayId changed, and
     * hands them to the 800 ms debounce.
     */
    @Override
    public final void onDisplayChanged(int displayId) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                onDisplayMetricsChanged(metrics.widthPixels, metrics.heightPixels, display.getRotation());
            }
        }
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
    }

    /**
     * Synchronized with a 300 ms debounce on uptime: requests at 1000 ms and 1200 ms run only the
     * first, while one at 1350 ms runs again.
     */
    public final synchronized void skipTrack(int actionCode) {
        long now = SystemClock.uptimeMillis();
        if (now - lastTrackSkipTime < 300)
            return;
        lastTrackSkipTime = now;

        Context c = getApplicationContext();
        AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        if (am == null)
            return;

        // On API 31 and above with no music playing, the headset-hook global action is queued
        // through the delayed handler as well as the track-skip task.
        if (!am.isMusicActive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            scheduleAction(GLOBAL_ACTION_KEYCODE_HEADSETHOOK);
        }

        ensureExecutor();
        // The action code, 15 or 16 from handleAction, is passed through to NotificationMediaTask
        // together with the AudioManager.
        executor.execute(new NotificationMediaTask(actionCode, am));
    }

    /**
     * Looks up the slot's minimum and maximum; an unknown slot name gets 20 and 120, the same
     * values loadSettings uses when nothing is stored. Null returns without doing anything.
     */
    public final void applyBrightness(String position) {
        if (position == null)
            return;
        int min;
        int max;
        switch (position) {
            case "double":
                min = brightnessMinDouble;
                max = brightnessMaxDouble;
                break;
            case "single":
                min = brightnessMinSingle;
                max = brightnessMaxSingle;
                break;
            case "left":
                min = brightnessMinLeft;
                max = brightnessMaxLeft;
                break;
            case "long":
                min = brightnessMinLong;
                max = brightnessMaxLong;
                break;
            case "right":
                min = brightnessMinRight;
                max = brightnessMaxRight;
                break;
            default:
                min = 20;
                max = 120;
                break;
        }
        Context appContext = getApplicationContext();
        ensureExecutor();
        executor.execute(new BrightnessTask(appContext, min, max));
    }

    /**
     * Needs notification-policy access and returns silently without it. A filter of ALL becomes
     * PRIORITY, and any other filter, such as none or alarms only, becomes ALL.
     */
    public final void toggleDoNotDisturb() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null || !nm.isNotificationPolicyAccessGranted())
            return;
        int targetMode = (nm.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL)
                ? NotificationManager.INTERRUPTION_FILTER_PRIORITY
                : NotificationManager.INTERRUPTION_FILTER_ALL;
        ensureExecutor();
        executor.execute(new NotificationMediaTask(nm, targetMode));
    }

    /**
     * The torch switch itself runs as ServiceTask(4) on the executor.
     */
    public final void toggleTorch() {
        if (!hasFlash || torchCameraId == null) {
            return;
        }
        ensureExecutor();
        executor.execute(new ServiceTask(4, this));
    }

    /**
     * A 30 ms one-shot at default amplitude tagged as media usage; any error, including a missing
     * method on older releases, is swallowed so haptics never break the action.
     */
    public final void vibrateFeedback() {
        if (!hapticEnabled || actionCode == 0) {
            return;
        }
        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v == null || !v.hasVibrator()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                v.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE),
                        VibrationAttributes.createForUsage(VibrationAttributes.USAGE_MEDIA));
            } else {
                v.vibrate(30,
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build());
            }
        } catch (NoSuchMethodError | Exception ignored) {
        }
    }

    /**
     * Draws a vertical line at the horizontal centre from one third to two thirds of the height,
     * so a 2400 px display strokes from y 800 to y 1600; duration is 10 ms up to API 29 and 30 ms
     * above.
     */
    public final void dispatchSwipeGesture() {
        float startX = screenWidth / 2f;
        int sdk = Build.VERSION.SDK_INT;
        float startY = screenHeight * 1f / 3f;
        float endY = screenHeight * 2f / 3f;
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(startX, endY);
        long duration = (sdk <= Build.VERSION_CODES.Q) ? 10 : 30;
        GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
        gestureBuilder.addStroke(new GestureDescription.StrokeDescription(path, 0, duration));
        GestureDescription gesture = gestureBuilder.build();
        dispatchGesture(gesture, new GestureCallback(), null);
    }

    /**
     * Adds the view as a new window when it is not attached and otherwise just updates its
     * parameters, so it can be called repeatedly for the same view; WindowManager errors are
     * swallowed.
     */
    public final void attachOverlay(ViewGroup view, WindowManager.LayoutParams params) {
        if (view == null)
            return;
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            view.setLayoutParams(params);
            if (!view.isAttachedToWindow()) {
                manager.addView(view, params);
            } else {
                manager.updateViewLayout(view, params);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a new single-thread executor when none exists or the old one was shut down, such as
     * after onDestroy's shutdownNow; every submit in this class calls it first.
     */
    public final void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Tears down in this order: drawer window, drawer children and parents, then root listeners,
     * background and root window, nulling the fields so rebuildOverlay creates fresh views. Any
     * exception stops the teardown silently.
     */
    public final void removeOverlayViews() {
        try {
            if (drawerScroll != null) {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                try {
                    if (drawerScroll.isAttachedToWindow()) {
                        wm.removeViewImmediate(drawerScroll);
                    }
                } catch (Exception ignored) {
                }
            }
            if (drawerScroll != null && drawerScroll.getParent() != null) {
                if (appsDrawerLayout != null) {
                    appsDrawerLayout.removeAllViews();
                }
                drawerScroll.removeView(appsDrawerLayout);
                drawerScroll.setOnTouchListener(null);
                if (rootOverlay != null) {
                    rootOverlay.removeView(drawerScroll);
                }
                appsDrawerLayout = null;
                drawerScroll = null;
            }
            rootOverlay.setOnTouchListener(null);
            rootOverlay.setBackgroundDrawable(null);
            rootOverlay.removeAllViews();
            rootOverlay.setLayoutTransition(null);
            ViewCompat.setOnApplyWindowInsetsListener(rootOverlay, null);
            if (rootOverlay != null) {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                try {
                    if (rootOverlay.isAttachedToWindow()) {
                        wm.removeViewImmediate(rootOverlay);
                    }
                } catch (Exception ignored) {
                }
            }
            rootOverlay = null;
        } catch (Exception e) {
        }
    }

    public final float pxToDp(int px) {
        // Divides by density: 275 px at density 2.75 gives 100 dp.
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Each icon gets its own copy of the base layout parameters; its tag holds the package name
     * that onClick reads, and dismiss entries show the cancel icon instead of the app icon.
     */
    public final ImageView createAppIcon(DrawerApp app, LinearLayout.LayoutParams baseLayoutParams) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(baseLayoutParams));
        imageView.setTag(app.packageName);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setOnClickListener(this);

        if (app.dismiss) {
            imageView.setImageResource(R.drawable.ic_cancel);
        } else {
            imageView.setImageDrawable(app.icon);
        }

        return imageView;
    }

    /**
     * The flag is stored even when drawerScroll is null, so a later rebuild sees the requested
     * state.
     */
    public final void setDrawerVisible(boolean shown) {
        drawerShown = shown;
        if (drawerScroll != null) {
            drawerScroll.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks up the default display through WindowManager, then DisplayManager, then the root's
     * window insets. A missing cutout sets hasNotch false, overriding the stored preference, while
     * a cutout with no rectangles leaves hasNotch unchanged; the layout is then refreshed.
     */
    public final void detectNotch() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            display = dm.getDisplay(Display.DEFAULT_DISPLAY);
        }
        DisplayCutout cutout = null;
        if (display != null) {
            try {
                cutout = display.getCutout();
            } catch (Throwable ignored) {
            }
        }
        if (cutout == null && rootOverlay != null && rootOverlay.getRootWindowInsets() != null) {
            cutout = rootOverlay.getRootWindowInsets().getDisplayCutout();
        }
        if (cutout != null) {
            List<Rect> rects = cutout.getBoundingRects();
            if (rects != null && !rects.isEmpty()) {
                hasNotch = true;

                // With several cutout rectangles the loop leaves the fields set from the last one
                // in the list.
                for (Rect r : rects) {
                    notchBounds = r;
                    notchLeft = r.left;
                    notchWidth = r.width();
                    notchHeight = r.height();
                    notchLeftDp = pxToDp(r.left);
                    notchWidthDp = pxToDp(r.width());
                    notchHeightDp = pxToDp(r.height());
                }
            }
        } else {
            hasNotch = false;
        }
        refreshLayout();
    }

    /**
     * Reads the default shared preferences, not the settingsPref file whose keys only signal
     * changes.
     */
    public final void loadSettings() {
        Context c = getApplicationContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);

        touchSide        = p.getInt("touchSide", 16);
        touchHeight      = p.getInt("touchHeight", 8);
        thirdMode        = p.getBoolean("is3rd", false);
        unlockedOnly     = p.getBoolean("unlockedOnly", false);
        foldableEnabled  = p.getBoolean("isOnUnFolded", false);
        hideInLandscape  = p.getBoolean("hideInLandscape", false);
        notchOrBarMode   = p.getInt("notchORbar", 0);
        hasNotch         = p.getBoolean("isnotch", false);
        virtualNotch     = p.getBoolean("isvertualnotch", false);
        hapticEnabled    = p.getBoolean("isHaptic", false);

        p.getBoolean("premium", false);
        p.getInt("interactiveUsesTimes", 0);

        activitiesSingle = p.getInt("activities_single", 0);
        activitiesDouble = p.getInt("activities_double", 0);
        activitiesLong   = p.getInt("activities_long", 0);
        activitiesRight  = p.getInt("activities_right", 0);
        activitiesLeft   = p.getInt("activities_left", 0);

        settingsLoaded  = true;
        hasBeenSeen     = p.getBoolean("isseen", false);
        notchPosition   = p.getInt("notch_position", 5);

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.getRingerMode();

        sizingMode = p.getInt("sizing", 0);

        notchWidth   = p.getInt("notchwidth", 75);
        notchHeight  = p.getInt("notchhight", 75);
        notchLeft    = p.getInt("notchLeft", 0);
        // 999713 is the default passed for the dp keys, and the checks below treat it as not
        // stored.
        notchWidthDp  = p.getFloat("notchwidth_dp", 999713);
        notchHeightDp = p.getFloat("notchhight_dp", 999713);
        notchLeftDp   = p.getFloat("notchLeft_dp", 999713);

        // Falls back to the pixel values: a stored 75 px width at density 2.5 becomes 30 dp and
        // converts back to 75 px.
        if (notchWidthDp == 999713) {
            notchWidthDp = pxToDp(notchWidth);
        }
        if (notchHeightDp == 999713) {
            notchHeightDp = pxToDp(notchHeight);
        }
        if (notchLeftDp == 999713) {
            notchLeftDp = pxToDp(notchLeft);
        }

        // Pixel sizes are always rebuilt from the dp values, so they follow the current density.
        notchWidth  = floatDpToPx(notchWidthDp, this);
        notchHeight = floatDpToPx(notchHeightDp, this);
        notchLeft   = floatDpToPx(notchLeftDp, this);

        // Centring uses displayWidth, which is still 0 on the first load at startup; the layout
        // pass recomputes notchLeft with the real width.
        if (notchPosition == 0) {
            notchLeft = displayWidth / 2 - notchWidth / 2;
        }

        // 20% of the notch size: a 110 px wide notch gives 22 px.
        horizontalSwipeMin = (int) (notchWidth * 0.2f);
        verticalSwipeMin   = (int) (notchHeight * 0.2f);

        selectedApp       = p.getString("selectedApp", "com.valtavio.touch");
        // The other slots default to the single slot's package when they have no stored value.
        selectedAppLong   = p.getString("selectedApp_long", selectedApp);
        selectedAppDouble = p.getString("selectedApp_double", selectedApp);
        selectedAppRight  = p.getString("selectedApp_right", selectedApp);
        selectedAppLeft   = p.getString("selectedApp_left", selectedApp);

        taskerIndexSingle = p.getInt("taskerAppIndex_single", 0);
        taskerIndexLong   = p.getInt("taskerAppIndex_long", taskerIndexSingle);
        taskerIndexDouble = p.getInt("taskerAppIndex_double", taskerIndexSingle);
        taskerIndexRight  = p.getInt("taskerAppIndex_right", taskerIndexSingle);
        taskerIndexLeft   = p.getInt("taskerAppIndex_left", taskerIndexSingle);

        dialNumSingle = p.getString("dial_num_single", "0");
        dialNumLong   = p.getString("dial_num_long", "0");
        dialNumDouble = p.getString("dial_num_double", "0");
        dialNumRight  = p.getString("dial_num_right", "0");
        dialNumLeft   = p.getString("dial_num_left", "0");

        activitiesUrlSingle = p.getString("activitiesUrl_single", "www.google.com");
        activitiesUrlLong   = p.getString("activitiesUrl_long", "www.google.com");
        activitiesUrlDouble = p.getString("activitiesUrl_double", "www.google.com");
        activitiesUrlRight  = p.getString("activitiesUrl_right", "www.google.com");
        activitiesUrlLeft   = p.getString("activitiesUrl_left", "www.google.com");

        brightnessMinSingle = p.getInt("activitiesBrightnessMin_single", 20);
        brightnessMinLong   = p.getInt("activitiesBrightnessMin_long", 20);
        brightnessMinDouble = p.getInt("activitiesBrightnessMin_double", 20);
        brightnessMinRight  = p.getInt("activitiesBrightnessMin_right", 20);
        brightnessMinLeft   = p.getInt("activitiesBrightnessMin_left", 20);

        brightnessMaxSingle = p.getInt("activitiesBrightnessMax_single", 120);
        brightnessMaxLong   = p.getInt("activitiesBrightnessMax_long", 120);
        brightnessMaxDouble = p.getInt("activitiesBrightnessMax_double", 120);
        brightnessMaxRight  = p.getInt("activitiesBrightnessMax_right", 120);
        brightnessMaxLeft   = p.getInt("activitiesBrightnessMax_left", 120);

        smsNumSingle = p.getString("sms_num_single", "0");
        smsNumLong   = p.getString("sms_num_long", "0");
        smsNumDouble = p.getString("sms_num_double", "0");
        smsNumRight  = p.getString("sms_num_right", "0");
        smsNumLeft   = p.getString("sms_num_left", "0");

        whatsAppNumSingle = p.getString("cun_num_single", "0");
        whatsAppNumLong   = p.getString("cun_num_long", "0");
        whatsAppNumDouble = p.getString("cun_num_double", "0");
        whatsAppNumRight  = p.getString("cun_num_right", "0");
        whatsAppNumLeft   = p.getString("cun_num_left", "0");

        // Vendor and release choose the default size, bottom offset and background style of the
        // lock-screen target; stored values override all three.
        String manufacturer = Build.MANUFACTURER;
        boolean isSamsung = manufacturer.equalsIgnoreCase("samsung");
        boolean isPixel = manufacturer.equalsIgnoreCase("pixel")
                || manufacturer.equalsIgnoreCase("google");
        boolean isRealme = manufacturer.equalsIgnoreCase("realme");
        boolean isOnePlus = manufacturer.equalsIgnoreCase("oneplus");
        boolean isXiaomi = manufacturer.equalsIgnoreCase("xiaomi");
        boolean isPoco = manufacturer.equalsIgnoreCase("poco");

        // Default size and bottom offset of the lock-screen target depend on the vendor
        int baseOffset = dpToPx(this, 48);
        // Baseline for any other vendor: a 48 dp target whose top sits the status bar height plus
        // 48 dp above the bottom, with style 3.
        int bottom = statusBarHeight + baseOffset;
        int mode = 3;
        // On API 35 and above this vendor gets style 0, a 59 dp target and 3 dp extra bottom
        // offset; older releases get style 1 with 40 dp.
        if (isSamsung) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                mode = 0;
                baseOffset = dpToPx(this, 59);
                bottom = statusBarHeight + baseOffset + dpToPx(this, 3);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mode = 1;
                baseOffset = dpToPx(this, 40);
                bottom = statusBarHeight + baseOffset;
            } else {
                mode = 1;
                baseOffset = dpToPx(this, 40);
                bottom = statusBarHeight + baseOffset;
            }
        } else if (isPixel) {
            mode = 2;
            baseOffset = dpToPx(this, 40);
            bottom = statusBarHeight + baseOffset;
        } else if (isXiaomi) {
            baseOffset = dpToPx(this, 24);
            bottom = statusBarHeight + baseOffset;
        }
        // Example: at 72 px status bar and density 2.75, with nothing stored on a device of
        // another vendor, size3rd is 132 px and thirdBottom 204 px.
        size3rd     = p.getInt("size3rd", baseOffset);
        thirdBottom = p.getInt("bottom3rd", bottom);
        backStyle   = p.getInt("back3rd", mode);

        // Styles 0, 1 and 2 pick their own drawables; any other value falls back to the tap-lock
        // drawable.
        if (backStyle == 0) {
            backgroundResId = R.drawable.lock_big_round;
        } else if (backStyle == 1) {
            backgroundResId = R.drawable.lock_mid_corners;
        } else if (backStyle == 2) {
            backgroundResId = R.drawable.lock_mid_solid;
        } else {
            backgroundResId = R.drawable.gesture_tap_lock;
        }
        hasHingeSensor = false;
        // FEATURE_SENSOR_HINGE_ANGLE exists only from API 30, so older devices keep hasHingeSensor
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                hasHingeSensor = getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
            } catch (Exception ignored) {
            }
        }

        // Example with a 72 px status bar: sizing 0 gives 72, sizing 1 gives 24 + 72 = 96, sizing
        // 2 gives 144.
        statusBarHeight = getStatusBarHeight(this);
        overlayHeight   = statusBarHeight;
        if (sizingMode == 1) {
            overlayHeight = statusBarHeight / 3 + statusBarHeight;
        } else if (sizingMode == 2) {
            overlayHeight = statusBarHeight * 2;
        }
        // The drawer is built only when at least one slot is action 13.
        drawerEnabled = (activitiesSingle == 13)
                || (activitiesDouble == 13)
                || (activitiesLong == 13)
                || (activitiesRight == 13)
                || (activitiesLeft == 13);
    }

    /**
     * Sends message 999 with the global action in arg1 after 100 ms, removing any pending one
     * first, so of several quick requests only the last is delivered to the MessageCallback.
     */
    public final void scheduleAction(int globalAction) {
        Handler handler = displayHandler;
        if (handler != null) {
            handler.removeMessages(999);
            android.os.Message msg = handler.obtainMessage(999, globalAction, 0);
            handler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * Dispatches on the action number; internal codes such as 999888, 200, 201 and 10001 to 10003
     * share the switch with gesture actions. Any exception is swallowed, so a failing action
     * leaves the service running.
     */
    public final void handleAction(int actionCode, String gestureType) {
        try {
            if (actionCode == 999888) {
                // Recompute position and size of the touch overlay
                if (!layoutBusy) {
                    // Re-entry guard: detectNotch and other paths can call refreshLayout while
                    // this pass is running.
                    layoutBusy = true;
                    try {
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        WindowManager.LayoutParams params =
                                (WindowManager.LayoutParams) rootOverlay.getLayoutParams();
                        if (params != null) {
                            if (settingsLoaded) {
                                Display display = wm.getDefaultDisplay();
                                Point real = new Point();
                                display.getRealSize(real);
                                displayWidth = real.x;
                                displayHeight = real.y;
                                int rotation = display.getRotation();
                                // ROTATION_180 is treated as 0, so upside-down portrait uses the
                                // portrait layout.
                                if (rotation != Surface.ROTATION_270 && rotation != Surface.ROTATION_90) {
                                    rotation = 0;
                                }
                                // Quarter millimetres to pixels: touchHeight 8 is 2 mm, about 33
                                // px at 420 dpi.
                                int touchHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                        touchHeight / 4f, getResources().getDisplayMetrics());
                                int touchSidePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                                        touchSide / 4f, getResources().getDisplayMetrics());

                                // With a side swipe set, the width pad becomes half of touchSide
                                // in dp plus 5 mm, or 15 mm when centred; touchSide 16 at density
                                // 2.75 gives 22 px plus about 82 px at 420 dpi.
                                if (activitiesRight != 0 || activitiesLeft != 0) {
                                    touchSidePx = dpToPx(this, touchSide / 2) + mmToPx(5, this);
                                    if (notchPosition == 0) {
                                        touchSidePx = dpToPx(this, touchSide / 2) + mmToPx(15, this);
                                    }
                                }
                                // The placeholder square used when there is no real notch is 3 mm
                                // for a virtual notch and 6 mm otherwise. It sits mmToPx(1), that
                                // is 1 mm, below the top.
                                int baseHeight = mmToPx(3, this);
                                if (!virtualNotch) {
                                    baseHeight = mmToPx(6, this);
                                }
                                int edgeOffset = mmToPx(1, this);

                                notchWidth  = floatDpToPx(notchWidthDp,  this);
                                notchHeight = floatDpToPx(notchHeightDp, this);
                                notchLeft   = floatDpToPx(notchLeftDp,   this);
                                if (notchPosition == 0) {
                                    notchLeft = displayWidth / 2 - notchWidth / 2;
                                }
                                if (!hasNotch) {
                                    int left = displayWidth / 2 - baseHeight / 2;
                                    notchLeft   = left;
                                    notchPosition = 0;
                                    notchWidth  = baseHeight;
                                    notchHeight = baseHeight;
                                    params.width  = baseHeight;
                                    params.height = baseHeight;
                                    params.x = left;
                                    params.y = edgeOffset;
                                }
                                // Without a notch, a device with a hinge sensor and foldable
                                // support off gets a notch width of 1, leaving the window about as
                                // wide as the side pad.
                                if (!hasNotch && !hasHingeSensor) {
                                    notchWidth = baseHeight;
                                    notchLeft = displayWidth / 2 - baseHeight / 2;
                                } else if (!hasNotch && hasHingeSensor && !foldableEnabled) {
                                    notchWidth = 1;
                                    notchLeft = displayWidth / 2 - baseHeight / 2;
                                } else if (!hasNotch && hasHingeSensor && foldableEnabled) {
                                    notchWidth = baseHeight;
                                    notchLeft = displayWidth / 2 - baseHeight / 2;
                                }
                                // Window is notch plus padding: side pad 66 and notch 110 give 176
                                // px wide, with x = notchLeft - 33 so the pad splits evenly.
                                int touchWidth = touchSidePx + notchWidth;
                                int touchTotalHeight = touchHeightPx + notchHeight;
                                params.width  = touchWidth;
                                params.height = touchTotalHeight;
                                params.x = notchLeft - touchSidePx / 2;
                                if (notchPosition == 1) {
                                    params.x = notchLeft - touchSidePx;
                                }
                                // Position 1 ends flush with the right edge: x = displayWidth -
                                // notchWidth - touchSidePx. Position -1 sits at x = 0.
                                if (notchPosition == 1) {
                                    params.x = displayWidth - notchWidth - touchSidePx;
                                }
                                if (notchPosition == -1) {
                                    params.x = 0;
                                }
                                params.y = 0;
                                // Sideways rotations put the cutout on a short edge, so width and
                                // height swap and centring uses the display height.
                                if (rotation != Surface.ROTATION_0) {
                                    if (notchPosition == 0) {
                                        notchLeft = displayHeight / 2 - notchWidth / 2;
                                    }
                                    params.width  = touchTotalHeight;
                                    params.height = touchWidth;
                                }
                                // At 270 degrees the window hugs the right edge, and the notch
                                // offset is applied along y.
                                if (rotation == Surface.ROTATION_270) {
                                    params.x = displayWidth - notchHeight - touchHeightPx;
                                    params.y = notchLeft - touchSidePx / 2;
                                    if (notchPosition == 1) {
                                        params.y = notchLeft - touchSidePx;
                                    }
                                    if (notchPosition == -1) {
                                        params.y = 0;
                                    }
                                } else if (rotation == Surface.ROTATION_90) {
                                    params.x = 0;
                                    if (notchPosition == 0) {
                                        params.y = notchLeft - touchSidePx / 2;
                                    } else if (notchPosition == 1) {
                                        params.y = 0;
                                    } else if (notchPosition == -1) {
                                        params.y = displayHeight - notchWidth - touchSidePx;
                                    }
                                }
                                // With a real cutout rectangle and position 5, padding is added
                                // around it and split in half each side, clamped at 0: bounds left
                                // 500, top 0, size 80 with pads 66 and 33 give 146 by 113 at x
                                // 467, y 0.
                                if (notchBounds != null && notchPosition == 5) {
                                    params.width = notchBounds.width() + touchSidePx;
                                    params.height = notchBounds.height() + touchHeightPx;
                                    params.x = notchBounds.left - touchSidePx / 2;
                                    params.y = notchBounds.top - touchHeightPx / 2;
                                    if (notchBounds.top - touchHeightPx / 2 < 0) {
                                        params.y = 0;
                                    }
                                    if (rotation != Surface.ROTATION_0) {
                                        params.width = notchBounds.width() + touchHeightPx;
                                        params.height = notchBounds.height() + touchSidePx;
                                        params.x = notchBounds.left - touchHeightPx / 2;
                                        params.y = notchBounds.top - touchSidePx / 2;
                                        if (notchBounds.left - touchHeightPx / 2 < 0) {
                                            params.x = 0;
                                        }
                                    }
                                }
                                // Bar mode replaces everything above with a strip across the full
                                // width at status bar height.
                                if (notchOrBarMode == 1) {
                                    params.width = displayWidth;
                                    params.height = statusBarHeight;
                                    params.x = 0;
                                    params.y = 0;
                                }
                                // With no notch in notch mode, a small square is centred at the
                                // top. In landscape it moves to the matching short edge, offset by
                                // edgeOffset.
                                if (!hasNotch && notchOrBarMode == 0) {
                                    int left = displayWidth / 2 - baseHeight / 2;
                                    notchLeft = left;
                                    notchPosition = 0;
                                    notchWidth  = baseHeight;
                                    notchHeight = baseHeight;
                                    params.width  = baseHeight;
                                    params.height = baseHeight;
                                    params.x = left;
                                    params.y = edgeOffset;
                                    if (rotation != Surface.ROTATION_0) {
                                        left = displayHeight / 2 - baseHeight / 2;
                                        notchLeft = left;
                                        if (rotation == Surface.ROTATION_270) {
                                            // A 2400 by 1080 landscape display with a 99 px square
                                            // and 16 px offset puts the square at x 2285 and y
                                            // 1150 for 270 degrees.
                                            params.x = displayWidth - baseHeight - edgeOffset;
                                            params.y = left;
                                        } else if (rotation == Surface.ROTATION_90) {
                                            params.x = edgeOffset;
                                            params.y = left;
                                        }
                                    }
                                }
                                // A zero height hides the touch area in landscape while the window
                                // stays attached.
                                if (rotation != Surface.ROTATION_0 && hideInLandscape) {
                                    params.height = 0;
                                }
                            }
                            // Runs even when settings are not loaded: on the lock screen, or while
                            // adjusting, a size3rd square is centred with its top at displayHeight
                            // - thirdBottom, so 2400 and 204 give y 2196.
                            if ((thirdMode || thirdAdjust) && isScreenLocked() && !suspended) {
                                int left = displayWidth / 2 - size3rd / 2;
                                notchLeft   = left;
                                notchWidth  = size3rd;
                                notchHeight = size3rd;
                                params.width  = size3rd;
                                params.height = size3rd;
                                params.x = left;
                                params.y = displayHeight - thirdBottom;
                            }
                            // The touch window does not watch outside touches; only the drawer
                            // window sets that flag.
                            params.flags &= ~WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                            // Background priority: green while adjusting, the oval for a virtual
                            // notch, transparent unless the lock-screen target is showing, else
                            // the style drawable.
                            if (adjustMode) {
                                rootOverlay.setBackgroundColor(Color.GREEN);
                            } else if (virtualNotch && !hasNotch && notchOrBarMode == 0
                                    && !thirdMode && !thirdAdjust) {
                                rootOverlay.setBackgroundDrawable(backgroundDrawable);
                            } else if (!thirdMode && !thirdAdjust
                                    || !isScreenLocked()
                                    || suspended) {
                                rootOverlay.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                rootOverlay.setBackgroundResource(backgroundResId);
                            }
                            rootOverlay.setLayoutParams(params);
                            // Adds the window the first time and updates it afterwards.
                            attachOverlay(rootOverlay, params);
                        }
                        layoutBusy = false;
                    } catch (Exception ignored) {
                        layoutBusy = false;
                    }
                    // Without settingsLoaded the overlay stays attached but hidden.
                    if (rootOverlay != null && !settingsLoaded) {
                        rootOverlay.setVisibility(View.GONE);
                    }
                    layoutBusy = false;
                }
            }

            else if (actionCode == 999713) {
                Context appContext = getApplicationContext();
                int sdk = Build.VERSION.SDK_INT;
                Vibrator vibrator;
                if (sdk >= Build.VERSION_CODES.S) {
                    VibratorManager vm = (VibratorManager) appContext.getSystemService(VIBRATOR_MANAGER_SERVICE);
                    if (vm != null) {
                        vibrator = vm.getDefaultVibrator();
                    } else {
                        vibrator = null;
                    }
                } else {
                    vibrator = (Vibrator) appContext.getSystemService(VIBRATOR_SERVICE);
                }
                if (vibrator != null && vibrator.hasVibrator()) {
                    VibrationEffect effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
                    if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                        vibrator.vibrate(effect, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH));
                    } else {
                        vibrator.vibrate(effect);
                    }
                }
            }

            else if (actionCode == 0) {
            } else if (actionCode == 1) {
                // Global actions are not performed here but queued through scheduleAction with a
                // 100 ms delay.
                scheduleAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
            }

            else if (actionCode == 2) {
                ensureExecutor();
                executor.execute(new DeviceActionTask(3, this));
            }

            else if (actionCode == 3) {
                // While the keyguard is locked the secure still-image capture action is used,
                // otherwise the normal still-image camera action; CameraLaunchTask starts it on
                // the executor.
                Context context = getApplicationContext();
                PackageManager pm =
                        context.getPackageManager();
                if (pm != null) {
                    String action;
                    KeyguardManager km =
                            (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
                    if (km != null && km.isKeyguardLocked()) {
                        action = MediaStore.ACTION_IMAGE_CAPTURE_SECURE;
                    } else {
                        action = MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA;
                    }
                    ensureExecutor();
                    executor.execute(new CameraLaunchTask(this, action, pm, 0));
                }
            } else if (actionCode == 4) {
                scheduleAction(GLOBAL_ACTION_RECENTS);
            }

            else if (actionCode == 5) {
                ensureExecutor();
                executor.execute(new DeviceActionTask(1, this));
            }

            else if (actionCode == 17) {
                ensureExecutor();
                executor.execute(new DeviceActionTask(0, this));
            }

            else if (actionCode == 6) {
                launchAppForGesture(gestureType);
            }

            else if (actionCode == 8) {
                toggleTorch();
            }

            else if (actionCode == 9) {
                // Opens the dialer with the slot's stored number prefilled; the stored default is
                // "0".
                String phoneNum = null;
                switch (gestureType) {
                    case "single": phoneNum = dialNumSingle; break;
                    case "long":   phoneNum = dialNumLong; break;
                    case "double": phoneNum = dialNumDouble; break;
                    case "right":  phoneNum = dialNumRight; break;
                    case "left":   phoneNum = dialNumLeft; break;
                }
                if (phoneNum != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNum));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            else if (actionCode == 10) {
                // Indices 0 to 2 restrict the broadcast to one of three automation packages, 3
                // posts a notification and sends nothing, and any other index broadcasts without a
                // package.
                int taskerType = 0;
                switch (gestureType) {
                    case "single": taskerType = taskerIndexSingle; break;
                    case "long":   taskerType = taskerIndexLong; break;
                    case "double": taskerType = taskerIndexDouble; break;
                    case "right":  taskerType = taskerIndexRight; break;
                    case "left":   taskerType = taskerIndexLeft; break;
                }
                Intent taskIntent = new Intent("com.valtavio.touch.TASK");
                startToggle = !startToggle;
                taskIntent.putExtra("start", startToggle);
                switch (gestureType) {
                    case "single": taskIntent.putExtra("type", "single"); break;
                    case "long":   taskIntent.putExtra("type", "long"); break;
                    case "double": taskIntent.putExtra("type", "double"); break;
                    case "right":  taskIntent.putExtra("type", "right"); break;
                    case "left":   taskIntent.putExtra("type", "left"); break;
                }
                switch (taskerType) {
                    case 0: taskIntent.setPackage("net.dinglisch.android.taskerm"); break;
                    case 1: taskIntent.setPackage("com.llamalab.automate"); break;
                    case 2: taskIntent.setPackage("com.arlosoft.macrodroid"); break;
                    case 3: showAutomateNotification(gestureType); break;
                }
                if (taskerType != 3) {
                    sendBroadcast(taskIntent);
                }
            }

            else if (actionCode == 11) {
                String url = null;
                switch (gestureType) {
                    case "single": url = activitiesUrlSingle; break;
                    case "long":   url = activitiesUrlLong; break;
                    case "double": url = activitiesUrlDouble; break;
                    case "right":  url = activitiesUrlRight; break;
                    case "left":   url = activitiesUrlLeft; break;
                }
                if (url != null) {
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        url = "http://" + url;
                    }
                    Intent defaultBrowser = new Intent();
                    defaultBrowser.setAction(Intent.ACTION_VIEW);
                    defaultBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
                    defaultBrowser.setData(Uri.fromParts("http", "", null));
                    Intent siteIntent = new Intent();
                    siteIntent.setAction(Intent.ACTION_VIEW);
                    siteIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    siteIntent.setData(Uri.parse(url));
                    siteIntent.setSelector(defaultBrowser);
                    siteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(siteIntent);
                }
            }

            else if (actionCode == 12) {
                applyBrightness(gestureType);
            }

            else if (actionCode == 14) {
                scheduleAction(GLOBAL_ACTION_POWER_DIALOG);
            }

            else if (actionCode == 15 || actionCode == 16) {
                // Both codes go to skipTrack, which forwards the code to NotificationMediaTask.
                skipTrack(actionCode);
            }

            else if (actionCode == 7) {
                String smsNum = null;
                switch (gestureType) {
                    case "single": smsNum = smsNumSingle; break;
                    case "long":   smsNum = smsNumLong; break;
                    case "double": smsNum = smsNumDouble; break;
                    case "right":  smsNum = smsNumRight; break;
                    case "left":   smsNum = smsNumLeft; break;
                }
                if (smsNum != null) {
                    // Builds an sms: URI from the slot's number and restricts it to smsPackage
                    // when one is set.
                    Intent sms = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", smsNum, null));
                    sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (smsPackage != null) {
                        sms.setPackage(smsPackage);
                    }
                    startActivity(sms);
                }
            }

            else if (actionCode == 18) {
                toggleDoNotDisturb();
            }

            else if (actionCode == 19) {
            }

            else if (actionCode == 20) {
                Context ctx = getApplicationContext();
                ensureExecutor();
                // Auto-rotate is toggled: the opposite of the current setting is written.
                int rotate = Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                // Writes the opposite value: 0 becomes 1 and 1 becomes 0.
                executor.execute(new SettingsUpdater(ctx, 1 - rotate, 1));
            }

            else if (actionCode == 21) {
                scheduleAction(GLOBAL_ACTION_LOCK_SCREEN);
            }

            else if (actionCode == 22) {
                startQrScan();
            }

            else if (actionCode == 23) {
                // Strips prefixes in order: "+4912345" loses every plus sign, "0049123" loses the
                // leading "00", and a remaining leading "0" is then removed. The digits plus the
                // messaging domain form the jid extra for the conversation screen.
                String waNumber = null;
                switch (gestureType) {
                    case "single": waNumber = whatsAppNumSingle; break;
                    case "long":   waNumber = whatsAppNumLong; break;
                    case "double": waNumber = whatsAppNumDouble; break;
                    case "right":  waNumber = whatsAppNumRight; break;
                    case "left":   waNumber = whatsAppNumLeft; break;
                }
                if (waNumber != null) {
                    if (waNumber.startsWith("+")) {
                        waNumber = waNumber.replace("+", "");
                    }
                    if (waNumber.startsWith("00")) {
                        waNumber = waNumber.replaceFirst("00", "");
                    }
                    if (waNumber.startsWith("0")) {
                        waNumber = waNumber.replaceFirst("0", "");
                    }
                    Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
                    whatsappIntent.setComponent(
                            new ComponentName("com.whatsapp",
                                    "com.whatsapp.Conversation"));
                    whatsappIntent.putExtra("jid",
                            PhoneNumberUtils.stripSeparators(waNumber) + "@s.whatsapp.net");
                    whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(whatsappIntent);
                }
            }

            else if (actionCode == 24) {
                dispatchSwipeGesture();
            }

            else if (actionCode == 1001) {
                scheduleAction(GLOBAL_ACTION_NOTIFICATIONS);
            }

            else if (actionCode == 1002) {
            }

            else if (actionCode == 1022) {
                // Opens the Purs activity as a new task with the extra touch set to true.
                Intent intent = new Intent(getApplicationContext(), Purs.class);
                intent.putExtra("touch", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            else if (actionCode == 200) {
                // Reloads every preference and rebuilds the views, so settings changes take effect
                // without reconnecting the service.
                loadSettings();
                rebuildOverlay();
            }

            else if (actionCode == 201) {
                // Adjust subcommands come from the settings screen: "adjust" paints the overlay
                // green, the third variants clear layoutBusy and redo the layout, and "notadjust"
                // restores the normal background.
                switch (gestureType) {
                    case "user_didnotrated":
                        break;
                    case "adjust":
                        adjustMode = true;
                        rootOverlay.setBackgroundColor(Color.GREEN);
                        break;
                    case "adjustThird":
                        adjustMode = false;
                        thirdAdjust = true;
                        layoutBusy = false;
                        refreshLayout();
                        break;
                    case "notadjust":
                        adjustMode = false;
                        thirdAdjust = false;
                        // Same style-to-drawable mapping as in loadSettings.
                        if (backStyle == 0) {
                            backgroundResId = R.drawable.lock_big_round;
                        } else if (backStyle == 1) {
                            backgroundResId = R.drawable.lock_mid_corners;
                        } else if (backStyle == 2) {
                            backgroundResId = R.drawable.lock_mid_solid;
                        } else {
                            backgroundResId = R.drawable.gesture_tap_lock;
                        }
                        if (virtualNotch && !hasNotch && notchOrBarMode == 0) {
                            rootOverlay.setBackgroundDrawable(backgroundDrawable);
                        } else if (thirdMode && isScreenLocked() && !suspended) {
                            rootOverlay.setBackgroundResource(backgroundResId);
                        } else {
                            rootOverlay.setBackgroundColor(Color.TRANSPARENT);
                        }
                        break;
                    case "notadjustThird":
                        adjustMode = false;
                        thirdAdjust = false;
                        layoutBusy = false;
                        refreshLayout();
                        break;
                }
            }

            else if (actionCode == 10001) {
                // Clears layoutBusy without a new layout pass; the next refreshLayout applies the
                // change.
                suspended = false;
                layoutBusy = false;
            }

            else if (actionCode == 10002) {
                suspended = true;
                layoutBusy = false;
            }

            else if (actionCode == 10003) {
                // Only third mode reacts, because only the lock-screen target depends on whether
                // the keyguard is showing.
                layoutBusy = false;
                if (thirdMode) {
                    refreshLayout();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Debounces display changes: the pending task is removed, the new size is stored and the task
     * is posted again for 800 ms later.
     */
    public final void onDisplayMetricsChanged(int newWidth, int newHeight, int rotation) {
        Handler handler = displayHandler;
        if (handler != null) {
            ServiceTask task = displayChangeTask;
            handler.removeCallbacks(task);
            lastDisplayWidth = newWidth;
            lastDisplayHeight = newHeight;
            handler.postDelayed(task, 800);
        }
    }

    /**
     * Order: old views removed, metrics read, root view recreated and styled, drawer built, window
     * parameters created, then the layout pass and finally the drawer window.
     */
    public final void rebuildOverlay() {
        removeOverlayViews();

        // Width comes from resource metrics while height is replaced by the real display height,
        // which includes system bars.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        screenHeight = metrics.heightPixels;

        int rot = wm.getDefaultDisplay().getRotation();
        displayRotation = rot;
        // Stores the raw rotation in displayRotation; 180 degrees is folded to ROTATION_0 here.
        orientation = (rot == Surface.ROTATION_270 || rot == Surface.ROTATION_90)
                ? rot : Surface.ROTATION_0;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        fullHeight = displayHeight;

        // The oval is created once and reused; it stays null when no virtual notch is needed.
        if (virtualNotch && !hasNotch && notchOrBarMode == 0 && backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.OVAL);
            backgroundDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
            backgroundDrawable.setColor(Color.parseColor("#000000"));
            backgroundDrawable.setStroke(mmToPx(1, this),
                    Color.BLACK);
        }

        try {
            if (rootOverlay != null && drawerEnabled && appsDrawerLayout != null && drawerShown) {
                setDrawerVisible(false);
            }

            if (rootOverlay != null && appsDrawerLayout != null && appsDrawerLayout.getParent() != null) {
                appsDrawerLayout.removeAllViews();
            }

            // A new root view triggers cutout detection and gets an ActionHandler as its
            // window-insets listener.
            if (rootOverlay == null) {
                rootOverlay = new RelativeLayout(this);
                detectNotch();
                ViewCompat.setOnApplyWindowInsetsListener(rootOverlay, new ActionHandler(0, this));
            }
            rootOverlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            rootOverlay.setClickable(true);
            rootOverlay.setFocusable(false);
            rootOverlay.setId(R.id.container);
            rootOverlay.setOnTouchListener(this);

            // These replace the thresholds from loadSettings with values based on the status bar
            // height.
            horizontalSwipeMin = statusBarHeight / 2;
            verticalSwipeMin = statusBarHeight / 3;

            rootOverlay.setFitsSystemWindows(false);
            // Same background priority as the layout pass, so a rebuild looks the same before the
            // first layout.
            rootOverlay.setBackgroundColor(adjustMode ? Color.GREEN : Color.TRANSPARENT);
            if (adjustMode) {
                rootOverlay.setBackgroundColor(Color.GREEN);
            } else if (virtualNotch && !hasNotch && notchOrBarMode == 0) {
                rootOverlay.setBackgroundDrawable(backgroundDrawable);
            } else if (!(thirdMode || thirdAdjust) || !isScreenLocked() || suspended) {
                rootOverlay.setBackgroundColor(Color.TRANSPARENT);
            } else {
                rootOverlay.setBackgroundResource(backgroundResId);
            }
            rootOverlay.setVisibility(View.VISIBLE);
            rootOverlay.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            rootOverlay.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        } catch (Exception ignored) {
        }

        // Drawer views are created or reused, black, with the row inside a horizontal scroll view;
        // the row is added only when it has no parent yet.
        if (settingsLoaded && drawerEnabled) {
            FrameLayout.LayoutParams scrollParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            if (rootOverlay != null) {
                if (drawerScroll == null) {
                    drawerScroll = new HorizontalScrollView(this);
                }
                drawerScroll.setBackgroundColor(Color.BLACK);
                drawerScroll.setId(R.id.scroll_drawar);
                drawerScroll.setFillViewport(true);
                drawerScroll.setOnTouchListener(this);
                rootOverlay.setLayoutTransition(null);

                dpToPx(this, 4);
                if (appsDrawerLayout == null) {
                    appsDrawerLayout = new LinearLayout(this);
                }
                appsDrawerLayout.setId(R.id.apps_drawar);
                appsDrawerLayout.setOrientation(LinearLayout.HORIZONTAL);
                appsDrawerLayout.setFitsSystemWindows(false);
                appsDrawerLayout.setBackgroundColor(Color.BLACK);

                // Centred position centres the icons, position 1 aligns them left and -1 right;
                // position 5 keeps the default gravity.
                if (notchPosition == 0) {
                    appsDrawerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                } else if (notchPosition == 1) {
                    appsDrawerLayout.setGravity(Gravity.LEFT);
                } else if (notchPosition == -1) {
                    appsDrawerLayout.setGravity(Gravity.RIGHT);
                }
                appsDrawerLayout.setVisibility(View.VISIBLE);
                drawerScroll.setVisibility(View.GONE);
                appsDrawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                try {
                    if (appsDrawerLayout.getParent() == null) {
                        drawerScroll.addView(appsDrawerLayout, scrollParams);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // The drawer is hidden and emptied before DrawerLoadTask refills it on the executor with 4
        // dp spacing and 3 dp vertical margin.
        if (settingsLoaded && drawerEnabled && appsDrawerLayout != null) {
            drawerScroll.setVisibility(View.GONE);
            ensureExecutor();
            if (drawerShown) {
                setDrawerVisible(false);
            }

            if (appsDrawerLayout != null) {
                appsDrawerLayout.removeAllViews();
            }
            Context appContext = getApplicationContext();
            PackageManager pm = getPackageManager();
            int space = dpToPx(this, 4);
            int verticalMargin = dpToPx(this, 3);

            executor.execute(new DrawerLoadTask(
                    this, appContext, pm, space, verticalMargin));
        } else if (drawerShown) {
            setDrawerVisible(false);
        }

        rootOverlay.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // The overlay is shown only after settings are loaded.
        if (rootOverlay != null && !settingsLoaded) {
            rootOverlay.setVisibility(View.GONE);
        }
        if (rootOverlay != null && settingsLoaded) {
            rootOverlay.setVisibility(View.VISIBLE);
        }

        // An accessibility overlay that never takes focus, passes touches outside its bounds to
        // the apps beneath, and may be placed over the status bar and beyond the screen bounds.
        int layoutType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // The 10 by 10 size is only a start; refreshLayout writes the real size and position.
        overlayParams = new WindowManager.LayoutParams(
                10, 10, 0, 0,
                layoutType, flags, PixelFormat.TRANSLUCENT);
        WindowManager.LayoutParams params = overlayParams;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        params.y = 0;
        params.windowAnimations = 0;

        int sdk = Build.VERSION.SDK_INT;
        // On API 30 and above the window may extend into the cutout area, which the notch layout
        // needs.
        if (sdk >= Build.VERSION_CODES.R) {
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            params.setCanPlayMoveAnimation(false);
        }
        rootOverlay.setLayoutParams(overlayParams);
        // Cleared so the layout pass below cannot be skipped by an earlier pass that left it set.
        layoutBusy = false;
        refreshLayout();
        WindowManager wm2 = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The drawer window copies the root window's parameters, then spans the full real width at
        // overlayHeight from the top. Its outside-touch flag delivers ACTION_OUTSIDE, which
        // onTouch uses to close the drawer.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.copyFrom((WindowManager.LayoutParams) rootOverlay.getLayoutParams());
        Display disp = wm2.getDefaultDisplay();

        Point real = new Point();
        disp.getRealSize(real);
        int width = real.x;

        p.width  = width;
        p.height = overlayHeight;
        p.x = 0;
        p.y = 0;
        p.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        attachOverlay(drawerScroll, p);
    }

    public final void refreshLayout() {
        // Runs the layout pass through the action switch with the current gestureType.
        handleAction(999888, gestureType);
    }

    /**
     * Picks the slot's package and ignores null or blank names; the launch runs as ActionRunnable
     * on the executor.
     */
    public final void launchAppForGesture(String gestureType) {
        if (gestureType == null) {
            return;
        }
        String pkg = null;
        switch (gestureType) {
            case "single": pkg = selectedApp; break;
            case "long":   pkg = selectedAppLong; break;
            case "double": pkg = selectedAppDouble; break;
            case "right":  pkg = selectedAppRight; break;
            case "left":   pkg = selectedAppLeft; break;
        }
        if (pkg == null || pkg.trim().isEmpty()) {
            return;
        }
        ensureExecutor();
        executor.execute(new ActionRunnable(this, 0, pkg));
    }

    /**
     * Checks, in order: at least one slot configured, 500 ms since the last accepted gesture, the
     * unlocked-only rule and the landscape rule. Uptime 1000 then 1400 drops the second gesture;
     * 1600 passes.
     */
    public final void fireGesture() {
        if (activitiesSingle == 0 && activitiesDouble == 0
                && activitiesLong == 0 && activitiesRight == 0 && activitiesLeft == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now - lastFireTime < 500) {
            return;
        }
        lastFireTime = now;
        // unlockedOnly blocks gestures while the keyguard is locked, and hideInLandscape blocks
        // them unless orientation is ROTATION_0.
        if ((!unlockedOnly || !isScreenLocked())
                && (!hideInLandscape || orientation == 0)) {
            if (actionCode == 13) {
                setDrawerVisible(true);
            } else {
                if (actionCode == 22) {
                    handleAction(22, gestureType);
                } else {
                    handleAction(actionCode, gestureType);
                }
            }
            // Haptics follow the action, and vibrateFeedback itself skips action 0.
            vibrateFeedback();
            if (!hasBeenSeen) {
                hasBeenSeen = true;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit().putBoolean("isseen", true).apply();
            }
        }
    }

    /**
     * In portrait a downward swipe runs action 1001 directly. That bypasses fireGesture, so neither
     * the 500 ms debounce nor the lock and landscape checks apply.
     */
    public final void onSwipeDown() {
        if (orientation == Surface.ROTATION_0) {
            gestureType = "single";
            actionCode = 1001;
            handleAction(1001, "single");
        } else if (orientation == Surface.ROTATION_270) {
            gestureType = "right";
            actionCode = activitiesRight;
            fireGesture();
        } else if (orientation == Surface.ROTATION_90) {
            gestureType = "left";
            actionCode = activitiesLeft;
            fireGesture();
        }
    }

    /**
     * Portrait upward swipes do nothing; in landscape they map to the slot opposite the downward
     * swipe.
     */
    public final void onSwipeUp() {
        if (orientation != Surface.ROTATION_0) {
            if (orientation == Surface.ROTATION_270) {
                gestureType = "left";
                actionCode = activitiesLeft;
                fireGesture();
            } else if (orientation == Surface.ROTATION_90) {
                gestureType = "right";
                actionCode = activitiesRight;
                fireGesture();
            }
        }
    }

    /**
     * While adjusting the lock-screen target this reports locked, so the target stays in place on
     * an unlocked screen.
     */
    public final boolean isScreenLocked() {
        if (thirdAdjust) {
            return true;
        }
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    /**
     * Classifies a touch as a swipe during movement, a fast swipe on release, a double tap, or a
     * first tap that waits for tapTimeoutTask; state lives in the touch fields and is reset on
     * down and cancel.
     */
    @Override
    public final boolean onTouch(View touchView, MotionEvent event) {
        if (event == null)
            return false;
        int action = event.getActionMasked();
        // Outside touches are consumed, and one arriving while the drawer is shown hides it.
        if (drawerEnabled && action == MotionEvent.ACTION_OUTSIDE) {
            if (drawerShown) {
                setDrawerVisible(false);
                return true;
            }
            return true;
        } else {
            // Touches on the drawer scroll view return false so the scroll view handles its own
            // scrolling.
            if (touchView.getId() == R.id.scroll_drawar) {
                return false;
            }

            final ServiceTask longPressRunnable = this.longPressTask;
            final Handler mainHandler = this.mainHandler;

            switch (action) {
                // Raw screen coordinates are used, so positions stay comparable even if the window
                // moves during the touch.
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downTime = System.currentTimeMillis();
                    dragging = false;
                    gestureDone = false;
                    swipeHandled = false;
                    gestureFired = false;
                    mainHandler.postDelayed(longPressRunnable, longPressTimeout);
                    return true;
                }

                // Example with slop 24: dx 30, dy 10 starts dragging; the swipe fires once |dx| is
                // larger and reaches horizontalSwipeMin. Equal distances on both axes fire
                // nothing.
                case MotionEvent.ACTION_MOVE: {
                    if (gestureDone || swipeHandled) {
                        return true;
                    }
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    float ax = Math.abs(dx);
                    float ay = Math.abs(dy);
                    if (!dragging && (ax > touchSlop || ay > touchSlop)) {
                        dragging = true;
                        mainHandler.removeCallbacks(longPressRunnable);
                    }
                    if (!dragging) {
                        return true;
                    }
                    if (ay > ax && ay >= verticalSwipeMin) {
                        swipeHandled = true;
                        if ((dy > 0 ? 1 : -1) > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                    // Horizontal swipes fire only in portrait; in landscape they are consumed, and
                    // swipeHandled still ends the touch.
                    if (ax > ay && ax >= horizontalSwipeMin) {
                        swipeHandled = true;
                        if ((dx > 0 ? 1 : -1) > 0) {
                            if (orientation == Surface.ROTATION_0) {
                                gestureType = "right";
                                actionCode = activitiesRight;
                                fireGesture();
                                return true;
                            }
                            return true;
                        }
                        if (orientation == Surface.ROTATION_0) {
                            gestureType = "left";
                            actionCode = activitiesLeft;
                            fireGesture();
                            return true;
                        }
                        return true;
                    }
                    return true;
                }

                case MotionEvent.ACTION_UP: {
                    mainHandler.removeCallbacks(longPressRunnable);
                    // A drag that fired nothing during movement can still fire on release if fast
                    // enough: 60 px in 100 ms is 0.6 px/ms, above the 0.5 limit. A zero duration
                    // skips the check.
                    if (dragging || gestureDone) {
                        if (dragging && !swipeHandled && !gestureFired) {
                            float dx = event.getRawX() - downX;
                            float dy = event.getRawY() - downY;
                            float ax = Math.abs(dx);
                            float ay = Math.abs(dy);
                            long duration = System.currentTimeMillis() - downTime;
                            if (duration > 0) {
                                float vx = ax / duration;
                                float vy = ay / duration;
                                if (ax > ay) {
                                    if (ax >= horizontalSwipeMin
                                            && vx > 0.5f) {
                                        gestureFired = true;
                                        if ((dx > 0 ? 1 : -1) > 0) {
                                            if (orientation == Surface.ROTATION_0) {
                                                gestureType = "right";
                                                actionCode = activitiesRight;
                                                fireGesture();
                                                return true;
                                            }
                                            return true;
                                        }
                                        if (orientation == Surface.ROTATION_0) {
                                            gestureType = "left";
                                            actionCode = activitiesLeft;
                                            fireGesture();
                                            return true;
                                        }
                                        return true;
                                    }
                                } else if (ay >= verticalSwipeMin
                                        && vy > 0.5f) {
                                    gestureFired = true;
                                    if ((dy > 0 ? 1 : -1) > 0) {
                                        onSwipeDown();
                                    } else {
                                        onSwipeUp();
                                    }
                                    return true;
                                }
                            }
                        }
                        return true;
                    }
                    // Example with a 300 ms timeout: taps released at 1000 and 1250 fire the
                    // double slot, while a lone tap at 1000 is left to tapTimeoutTask at 1300.
                    long now = System.currentTimeMillis();
                    if (now - lastTapTime <= doubleTapTimeout) {
                        mainHandler.removeCallbacks(tapTimeoutTask);
                        gestureType = "double";
                        actionCode = activitiesDouble;
                        fireGesture();
                        // Reset so a third quick tap starts a new pair instead of firing another
                        // double tap.
                        lastTapTime = 0L;
                        return true;
                    }
                    lastTapTime = now;
                    mainHandler.postDelayed(tapTimeoutTask, doubleTapTimeout);
                    return true;
                }

                // Drops both pending runnables and all touch state, so a cancelled touch fires
                // nothing later.
                case MotionEvent.ACTION_CANCEL: {
                    mainHandler.removeCallbacks(longPressRunnable);
                    mainHandler.removeCallbacks(tapTimeoutTask);
                    lastTapTime = 0L;
                    dragging = false;
                    gestureDone = false;
                    swipeHandled = false;
                    gestureFired = false;
                    return true;
                }

                default:
                    return true;
            }
        }
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        // A window change can be the lock screen coming or going, which moves the third-mode
        // target.
        handleAction(10003, gestureType);
    }

    @Override
    public final void onClick(View v) {
        try {
            if (v.getTag() == null) {
                return;
            } else if (v.getTag().toString().equals("dismiss")) {
                setDrawerVisible(false);
            } else if (v.getTag().toString().equals("com.valtavio.touch")) {
            } else {
                setDrawerVisible(false);
                String packageName = v.getTag().toString();
                if (packageName != null) {
                    PackageManager pm = getPackageManager();
                    // Errors such as a package with no launch intent fall into the catch, so
                    // nothing starts and no vibration follows.
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                }
                vibrateFeedback();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onDestroy() {
        connected = false;
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("settingsPref", MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        ((DisplayManager) getSystemService(DISPLAY_SERVICE)).unregisterDisplayListener(this);
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeCallbacks(longPressTask);
            handler.removeCallbacks(tapTimeoutTask);
        }
        lastTapTime = 0L;
        backgroundDrawable = null;
        if
         (displayHandler != null) {
            displayHandler.removeCallbacks(displayChangeTask);
            displayHandler.removeCallbacksAndMessages(null);
        }
        removeOverlayViews();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only these keys act as signals on the settingsPref file. The values themselves are
        // reread from the default preferences by loadSettings. clear() reports a null key.
        if (key == null) {
            return;
        } else if (key.equals("settingschanged")) {
            handleAction(200, "single");
        } else if (key.equals("keysettingschangedadjust")) {
            // The subcommand comes from keysettingschangedwhat, defaulting to "adjust" or
            // "notadjust" according to which signal key changed.
            handleAction(201, prefs.getString("keysettingschangedwhat", "adjust"));
        } else if (key.equals("keysettingschangednotadjust")) {
            handleAction(201, prefs.getString("keysettingschangedwhat", "notadjust"));
        }
    }

    // Asks Play services to install the code-scanner module; on success
    // ActionHandler(1) starts the QR scan (action 22).
    public final void startQrScan() {
        api.ApiOptions options = api.DefaultApiOptions.instance;
        api.ApiSettings settings = api.ApiSettings.defaults;
        install.InstallClient installClient = new install.InstallClient(this, install.InstallClient.api, options, settings);
        scanner.ScannerClient scannerClient = new scanner.ScannerClient(this, new options.ScannerOptions());
        ArrayList apiList = new ArrayList<>();
        apiList.add(scannerClient);
        if (apiList.isEmpty()) {
            checks.Checks.checkArgument(false, "APIs must not be empty.");
            return;
        }
        install.InstallRequest request = install.InstallRequest.of(apiList, true);
        tasks.PendingTask task;
        // An install request with no APIs is given an already completed task with response (0,
        // false); otherwise an install call for the scanner feature is executed with auto-resolve
        // on.
        if (request.apis.isEmpty()) {
            modules.InstallResponse result = new modules.InstallResponse(0, false);
            task = new tasks.PendingTask();
            task.setValue(result);
        } else {
            calls.CallBuilder builder = calls.Calls.builder();
            builder.features = new services.ApiFeature[] { features.ScannerFeatures.feature };
            builder.setAutoResolve(true);
            builder.methodKey = 27304;
            builder.call = new install.InstallCall(installClient, request, 0);
            task = installClient.execute(0, builder.build());
        }
        ActionHandler scanStarter = new ActionHandler(1, this);
        tasks.MainExecutor mainExecutor = tasks.ExecutorHolder.main;
        // Both listeners run on the main executor: ActionHandler(1) on success,
        // ScanTaskListener(7) on completion; the completion entry is added to the task's list
        // directly before the listeners are flushed.
        task.addSuccessListener(mainExecutor, scanStarter);
        ScanTaskListener completionListener = new ScanTaskListener(7);
        tasks.ListenerEntry entry = new tasks.ListenerEntry(mainExecutor, (tasks.CompletionListener) completionListener);
        task.listeners.add(entry);
        task.flushListeners();
    }

    /**
     * Does nothing when notifications are disabled. The channel is created once, with sound,
     * vibration and lights off, and the notification removes itself after 3000 ms.
     */
    public final void showAutomateNotification(String gestureType) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (!nm.areNotificationsEnabled())
            return;
        NotificationChannel channel = null;
        try {
            channel = nm.getNotificationChannel("automate");
        } catch (Exception ignored) {
        }

        if (channel == null) {
            channel = new NotificationChannel("automate", "Touch The Notch",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("automate");
            channel.setVibrationPattern(new long[] { 0 });
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
        }

        Intent broadcastIntent = new Intent("com.valtavio.touch.fk");
        broadcastIntent.setPackage("com.valtavio.touch");
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must state its mutability. Request code 1 with
        // UPDATE_CURRENT makes every such notification share one PendingIntent for the broadcast
        // to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(
                    this, 1, broadcastIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(
                    this, 1, broadcastIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "automate");
        builder.setSmallIcon(R.drawable.ic_mono);
        builder.setContentTitle("Touch The Notch " + gestureType);
        builder.setContentText(gestureType);
        builder.setAutoCancel(true);
        builder.setGroup("Touch The Notch");
        builder.setColor(Color.parseColor("#ffd1d1"));
        builder.addAction(new NotificationCompat.Action(0,
                getString(R.string.ok),
                pendingIntent));
        builder.addAction(new NotificationCompat.Action(0,
                getString(R.string.agree),
                pendingIntent));
        builder.setTimeoutAfter(3000);
        builder.setCategory(NotificationCompat.CATEGORY_SOCIAL);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(false);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notification = builder.build();
        // Assigning the flags field replaces any flags the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The uptime cast to int serves as the notification id, so notifications from separate
        // triggers get different ids and do not replace each other.
        nm.notify((int) SystemClock.uptimeMillis(), notification);
    }
}
