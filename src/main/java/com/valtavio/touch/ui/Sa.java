/*
 * Runs the main settings screen: onCreate reads several flags from the default preferences into
 * fields, binds the layout's buttons, switch and cards to this activity as listener, and, until
 * the intro has been seen, prepares the intro video and its policy link. refreshViews then derives
 * the visibility and icons of those views from the fields, including a one-time rating dialog, the
 * premium badges and the alert card. Between onResume and onPause an idle handler is queued and
 * this activity listens to the "settingsPref" file. saveNotchInfo records the display cutout
 * geometry in the default preferences, at most once, behind the "screenValueSeteee" flag.
 */
package com.valtavio.touch.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import androidx.core.content.ContextCompat;

import com.valtavio.touch.R;
import com.valtavio.touch.app.App;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.view.WindowCompat;

import app.ui.listeners.AdsDialogClickListener;
import app.ui.listeners.AttachOnceListener;
import app.ui.listeners.LinkSpan;
import app.ui.listeners.MediaPreparedListener;
import app.ui.listeners.PrefsInitIdleHandler;
import app.ui.listeners.RatingChangeListener;

import androidx.core.view.ViewCompat;

import app.input.NotchTask;

import clipboard.MenuActionListener;

public class Sa extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Gesture action code meaning no action; refreshViews hides the alert card when all five
     * action fields equal it.
     */
    public static final int ACTION_NONE = 0;

    /**
     * Created once per activity; onResume removes it before adding it, so the main looper's queue
     * holds it at most once, and onPause removes it again.
     */
    public final PrefsInitIdleHandler idleHandler = new PrefsInitIdleHandler(this);

    public Switch lockSwitch;
    public Button manageSubsButton;
    public Button adjustThirdButton;
    public Button singleButton;
    public Button longButton;
    public Button doubleButton;
    public Button rightButton;
    public Button leftButton;
    public TextView alertCardView;
    public VideoView introVideo;
    public TextView localeView;

    public String appName;
    public boolean isSeen;
    public boolean isIntroSeen;
    public boolean isPremium;
    public boolean isAlertHidden;
    public boolean isSubscriptionHidden;
    public boolean isSetupPending;
    /**
     * Only while this is true do changes of the lock switch write "is3rd" or open the permissions
     * screen.
     */
    public boolean prefsLoaded;
    /**
     * Set when refreshViews builds the rating dialog, so one activity instance builds it at most
     * once.
     */
    public boolean isRateDialogShown;
    public boolean isRated;
    public int ratingValue;
    /**
     * These five action codes are read by refreshViews only to decide whether the alert card
     * shows.
     */
    public int singleTapAction;
    public int longPressAction;
    public int doubleTapAction;
    public int swipeRightAction;
    public int swipeLeftAction;

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the App notification that follows already sees the new "is3rd" value. Passing a null Boolean
     * would fail when it is unboxed for putBoolean.
     */
    public final void setThirdPartyEnabled(Boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putBoolean("is3rd", enabled)
                .apply();
        App.instance.markSettingsChanged();
    }

    /**
     * Sets the view's text to the label, a newline, then a name for the action code. Codes without
     * a branch, including 0, keep the default "none . select" text. For example, action 5 with
     * label "Tap" gives "Tap\n" followed by the ringer string.
     */
    public final void bindActivityLabel(TextView targetView, String label, int action) {
        String actionLabel = getString(R.string.effect_none) + " . " + getString(R.string.activities_select);
        // Each code matches at most one branch, so the out-of-order checks (24 first, 17 and 7
        // later) do not change the result.
        if (action == 24) {
            actionLabel = getString(R.string.activities_top);
        } else if (action == 1) {
            actionLabel = getString(R.string.activities_screenshot);
        } else if (action == 2) {
            actionLabel = getString(R.string.activities_music);
        } else if (action == 3) {
            actionLabel = getString(R.string.activities_cam);
        } else if (action == 4) {
            actionLabel = getString(R.string.activities_recent);
        } else if (action == 5) {
            actionLabel = getString(R.string.activities_ringer);
        } else if (action == 17) {
            actionLabel = getString(R.string.activities_ringer_vibrate);
        } else if (action == 6) {
            actionLabel = getString(R.string.activities_app);
        } else if (action == 8) {
            actionLabel = getString(R.string.activities_flash);
        } else if (action == 9) {
            actionLabel = getString(R.string.activities_dial);
        } else if (action == 10) {
            actionLabel = getString(R.string.activities_task);
        } else if (action == 11) {
            actionLabel = getString(R.string.activities_url);
        } else if (action == 12) {
            actionLabel = getString(R.string.activities_bright);
        } else if (action == 13) {
            actionLabel = getString(R.string.activities_apps_drawar);
        } else if (action == 14) {
            actionLabel = getString(R.string.activities_power);
        } else if (action == 15) {
            actionLabel = getString(R.string.activities_music_next);
        } else if (action == 16) {
            actionLabel = getString(R.string.activities_music_prev);
        } else if (action == 7) {
            actionLabel = getString(R.string.activities_sms);
        } else if (action == 18) {
            actionLabel = getString(R.string.activities_dnd);
        } else if (action == 19) {
            actionLabel = getString(R.string.activities_daynight);
        } else if (action == 20) {
            actionLabel = getString(R.string.activities_rotate);
        } else if (action == 21) {
            actionLabel = getString(R.string.activities_off);
        } else if (action == 22) {
            actionLabel = getString(R.string.activities_qr);
        } else if (action == 23) {
            actionLabel = getString(R.string.activities_whatsapp);
        }

        // With the label "Tap" (length 3), both spans run from index 4 to the end, which covers
        // only the action name.
        SpannableString spannable = new SpannableString(label + "\n" + actionLabel);
        // Both spans start after the label and its newline, so only the action line is shrunk and
        // tinted.
        spannable.setSpan(new RelativeSizeSpan(0.8f), label.length() + 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.GRAY), label.length() + 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        targetView.setText(spannable);
    }

    /**
     * Only the menu_more view opens the popup, anchored to the title view and themed through the
     * wrapper; item clicks go to a MenuActionListener built with code 2 and this activity.
     */
    public void handleMenu(View view) {
        if (view.getId() == R.id.menu_more) {
            TextView anchorView = (TextView) findViewById(R.id.extend_title);
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), anchorView);
            popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new MenuActionListener(2, this));
            popupMenu.show();
        }
    }

    /**
     * Opens the system app-details page for the fixed package; any exception, such as no activity
     * handling the action, is swallowed, so the tap then does nothing.
     */
    public void locale(View view) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:com.valtavio.touch"));
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getTag().toString();
        // The switch only has an effect while prefsLoaded is true. Turning it on without the
        // accessibility service opens the permissions screen and leaves "is3rd" unwritten.
        if (isChecked && prefsLoaded) {
            // Only the lock switch is acted on; other compound buttons wired to this listener
            // change nothing.
            if (buttonView == lockSwitch) {
                if (!isAccessibilityServiceEnabled(true)) {
                    Toast.makeText(this, getString(R.string.app_permissions), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, SaSa.class);
                    intent.putExtra("permissions", true);
                    startActivity(intent);
                } else {
                    setThirdPartyEnabled(true);
                }
            }
        } else if (!isChecked && prefsLoaded && buttonView == lockSwitch) {
            setThirdPartyEnabled(false);
        }
    }

    /**
     * Dispatches on the clicked view's id. Both adjust buttons check the accessibility service
     * first. On failure, adjust_third opens SaSa with the "permissions" extra, while adjusttouch
     * goes through openAccessibilitySetup.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            view.getTag().toString();
        }

        if (view.getId() == R.id.adjust_third) {
            if (isAccessibilityServiceEnabled(true)) {
                Intent intent = new Intent(this, SaNotch.class);
                intent.putExtra("third", true);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.app_permissions), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, SaSa.class);
                intent.putExtra("permissions", true);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.adjusttouch) {
            if (isAccessibilityServiceEnabled(true)) {
                startActivity(new Intent(this, SaNotch.class));
            } else {
                Toast.makeText(this, getString(R.string.app_permissions), Toast.LENGTH_SHORT).show();
                openAccessibilitySetup();
            }
        } else if (view.getId() == R.id.managesubs_layout) {
            // If no installed app handles the VIEW link, the ActivityNotFoundException is
            // swallowed and nothing opens.
            try {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/account/subscriptions?sku=premium_notch&package=com.valtavio.touch"));
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (view.getId() == R.id.alertCard) {
            openAccessibilitySetup();
        } else if (view.getId() == R.id.intro_btn_next) {
            // The isIntroSeen field is not changed here; it picks up the stored value the next
            // time onCreate reads it.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit().putBoolean("intro_seen", true).apply();
            findViewById(R.id.intro_inner_stub).setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the flags are read before the layout is built, the layout exists before views
     * are looked up, and the notch capture runs only once the decor view is attached.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isrefered", false);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isfirstinstall", true);
        // These three flags drive refreshViews: the intro stub, the rating dialog condition and
        // the video setup.
        this.isSeen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isseen", false);
        this.isRated = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("user_rated", false);
        this.isIntroSeen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("intro_seen", false);

        // Lets content draw behind the system bars; together with FLAG_LAYOUT_NO_LIMITS the window
        // may extend into the cutout area, and the inset listener below gets the insets to handle.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.sa);

        // saveNotchInfo falls back to the root window insets, which exist only once the view is
        // attached. When the view is not attached yet, the call is deferred to an attach listener.
        View root = getWindow().getDecorView();
        if (root.isAttachedToWindow()) {
            this.saveNotchInfo();
        } else {
            root.addOnAttachStateChangeListener(new AttachOnceListener(this));
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container), new NotchTask(13, this));

        // Asks the billing lifecycle held by App to refresh each time this activity is created.
        App.instance.billingLifecycle.refresh();

        // When the intro was already seen, introVideo stays null. The calls on it in onPause then
        // throw inside their try block, and the exception is swallowed.
        if (!this.isIntroSeen) {
            this.introVideo = (VideoView) findViewById(R.id.cat_lite_i);
            this.introVideo.setOnPreparedListener(new MediaPreparedListener(this));
            TextView iagrText = (TextView) findViewById(R.id.intro_iagr);
            String baseText = getString(R.string.iagr) + " " + getString(R.string.policy);
            iagrText.setText(baseText);

            // Finds the policy text inside the combined string. If it is not found, the span falls
            // back to 0 through length minus 1. For example, with a 7-char agreement text and a
            // 6-char policy, baseText has 14 chars and the match spans 8 to 14.
            Pattern pattern = Pattern.compile(getString(R.string.policy));
            int start = 0;
            int end = baseText.length() - 1;
            Matcher matcher = pattern.matcher(baseText);
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }

            SpannableString spannable = new SpannableString(baseText);
            LinkSpan clickableSpan = new LinkSpan(this, 1);
            // setSpan throws IndexOutOfBoundsException for a range outside the text; the fallback
            // then spans everything but the last character.
            try {
                spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                iagrText.setText(spannable);
            } catch (IndexOutOfBoundsException ignored) {
                spannable.setSpan(clickableSpan, 0, baseText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                iagrText.setText(spannable);
            }

            // Without LinkMovementMethod, taps on the clickable span would not be dispatched to
            // it.
            iagrText.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight means tapping the link shows no coloured flash.
            iagrText.setHighlightColor(Color.TRANSPARENT);
            // getColor(int) on the activity needs API 23 or later.
            iagrText.setLinkTextColor(this.getColor(R.color.blue));
            ((Button) findViewById(R.id.intro_btn_next)).setOnClickListener(this);
        }

        Button touchSettingsButton = (Button) findViewById(R.id.adjusttouch);

        this.appName = getString(R.string.app_name);
        TextView titleView = (TextView) findViewById(R.id.extend_title);
        if (titleView != null) {
            titleView.setText(this.appName);
        }

        // These fields must be bound here because refreshViews and the click handlers dereference
        // them.
        this.alertCardView = (TextView) findViewById(R.id.alertCard);
        this.lockSwitch = (Switch) findViewById(R.id.activities_lock);
        this.manageSubsButton = (Button) findViewById(R.id.managesubs_layout);
        this.adjustThirdButton = (Button) findViewById(R.id.adjust_third);
        this.singleButton = (Button) findViewById(R.id.activities_single);
        this.longButton = (Button) findViewById(R.id.activities_long);
        this.doubleButton = (Button) findViewById(R.id.activities_double);
        this.rightButton = (Button) findViewById(R.id.activities_right);
        this.leftButton = (Button) findViewById(R.id.activities_left);

        this.manageSubsButton.setOnClickListener(this);
        this.adjustThirdButton.setOnClickListener(this);
        touchSettingsButton.setOnClickListener(this);
        this.localeView = (TextView) findViewById(R.id.locale);
        this.lockSwitch.setOnCheckedChangeListener(this);
        this.alertCardView.setOnClickListener(this);
    }

    /**
     * Removing the idle handler and unregistering the listener stops callbacks while the screen is
     * not in front. Releasing the video URI frees the player until refreshViews sets it again.
     */
    @Override
    public final void onPause() {
        Looper.myQueue().removeIdleHandler(this.idleHandler);
        // The listener is tied to the "settingsPref" file only; writes to the default preferences,
        // as made elsewhere in this class, do not reach onSharedPreferenceChanged.
        getApplicationContext().getSharedPreferences("settingsPref", MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        try {
            this.introVideo.pause();
            this.introVideo.setVideoURI(null);
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    /**
     * Mirrors onPause: the idle handler and the preference listener are active only between
     * onResume and onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Looper.myQueue().removeIdleHandler(this.idleHandler);
        Looper.myQueue().addIdleHandler(this.idleHandler);
        getApplicationContext().getSharedPreferences("settingsPref", MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reacts only to the "premsettingschanged" key. Each time it arrives, isPremium becomes true
     * and the views are redrawn with premium state.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("premsettingschanged")) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premium", false);
            this.isPremium = true;
            this.refreshViews();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Sets the "isrefered" flag, then reuses or creates a referral code and shares a store link
     * with it as plain text through ACTION_SEND.
     */
    public void share(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("isrefered", true).apply();
        String existingCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("referal_code", "null");
        // The string "null" is the default used when no code is stored, so a code is generated
        // only on the first share; later shares reuse it.
        if (existingCode.equals("null")) {
            Random random = new Random();
            // Ten picks from 36 characters give 36^10 possible codes; picks are independent, so
            // repeated characters can occur.
            String characters = "0123456789qwertyuiopasdfghjklzxcvbnm";
            StringBuilder sb = new StringBuilder(10);
            for (int i = 0; i < 10; i++) {
                sb.append(characters.charAt(random.nextInt(characters.length())));
            }
            existingCode = sb.toString();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("referal_code", existingCode).apply();
        }
        intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.valtavio.touch&referrer=" + existingCode);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Reuses the store app's launch intent as a VIEW intent for the developer page. If that app is
     * not installed, the intent is null and nothing happens.
     */
    public void showOtherApps(View view) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (intent != null) {
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void showPremiumOptionsDialog(View view) {
        startActivity(new Intent(this, Purs.class));
    }

    /**
     * The suffix comes from the view's tag, so a tag of "double" sends "_double". Users who are
     * not premium can only open the selector for "_single"; any other suffix opens Purs instead.
     */
    public void showSelectActivity(View view) {
        String suffix = "_" + view.getTag().toString();
        if (isPremium || suffix.equals("_single")) {
            Intent intent = new Intent(this, SaSelect.class);
            intent.putExtra("suffix", suffix);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, Purs.class));
        }
    }

    /**
     * The tag with "_layout" removed picks the extra: "permissions_layout" adds "permissions" and
     * "settings_layout" adds "settings". Any other tag opens SaSa with neither extra, and a view
     * without a tag does nothing.
     */
    public void toggleCard(View view) {
        if (view.getTag() == null) {
            return;
        }
        Intent intent = new Intent(this, SaSa.class);
        String tag = view.getTag().toString().replace("_layout", "");
        if (tag.equals("permissions")) {
            intent.putExtra("permissions", true);
        }
        if (tag.equals("settings")) {
            intent.putExtra("settings", true);
        }
        startActivity(intent);
    }

    /**
     * Divides pixels by the display density. For example, 84 px at density 2.625 gives 32.0 dp;
     * the int-by-float division keeps the fraction.
     */
    public final float toDp(int value) {
        return value / getResources().getDisplayMetrics().density;
    }

    // Reads the display cutout once and stores its bounds in the preferences.
    public final void saveNotchInfo() {
        // Only the third flag gates the whole method; the first two only decide whether "placing"
        // is written.
        boolean isSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screenValueSet", false);
        boolean isSetEe = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screenValueSetee", false);
        boolean isSetEee = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screenValueSeteee", false);
        if (!isSetEee) {
            // "window" and "display" are the Context service names for WindowManager and
            // DisplayManager.
            Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            if (display == null) {
                display = ((DisplayManager) getSystemService("display")).getDisplay(Display.DEFAULT_DISPLAY);
            }

            DisplayCutout displayCutout = null;
            if (display != null) {
                // Display.getCutout exists only from API 29. Catching Throwable also covers a
                // NoSuchMethodError on older systems, which then fall back to the root window
                // insets.
                try {
                    displayCutout = display.getCutout();
                } catch (Throwable ignored) {
                    if (getWindow() != null && getWindow().getDecorView() != null &&
                            getWindow().getDecorView().getRootWindowInsets() != null) {
                        displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    }
                }
            }

            // Second fallback: it also covers getCutout returning null, not only throwing.
            if (displayCutout == null && getWindow() != null && getWindow().getDecorView() != null &&
                    getWindow().getDecorView().getRootWindowInsets() != null) {
                displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            }

            if (displayCutout != null) {
                List<Rect> boundingRects = displayCutout.getBoundingRects();
                // A cutout with an empty rect list writes neither "isnotch" value, but the guard
                // flag below is still set.
                if (boundingRects != null && !boundingRects.isEmpty()) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("isnotch", true).apply();
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Every rect writes the same keys, so with several cutouts the last rect's
                    // values remain. Position with a 1080 px width: left above 540 + 180 = 720
                    // gives 1, left below 270 gives -1, and otherwise 0; for example, left 480
                    // gives 0.
                    for (Rect rect : boundingRects) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putInt("notchTop", rect.top);
                        editor.putInt("notchLeft", rect.left);
                        editor.putInt("notchBottom", rect.bottom);
                        editor.putInt("notchwidth", rect.width());
                        editor.putInt("notchhight", rect.height());

                        editor.putFloat("notchTop_dp", toDp(rect.top));
                        editor.putFloat("notchLeft_dp", toDp(rect.left));
                        editor.putFloat("notchBottom_dp", toDp(rect.bottom));
                        editor.putFloat("notchwidth_dp", toDp(rect.width()));
                        editor.putFloat("notchhight_dp", toDp(rect.height()));

                        int left = rect.left;
                        if (left > (screenWidth / 2) + (screenWidth / 6)) {
                            editor.putInt("notch_position", 1);
                        } else if (left < screenWidth / 4) {
                            editor.putInt("notch_position", -1);
                        } else {
                            editor.putInt("notch_position", 0);
                            // "placing" is written only on a centred cutout, and only when neither
                            // older flag was set before.
                            if (!isSet && !isSetEe) {
                                editor.putInt("placing", 5);
                            }
                            editor.putInt("size", 1);
                        }
                        editor.apply();
                    }
                }
            } else {
                // A null cutout, such as a display without one, records that there is no notch.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("isnotch", false).apply();
            }
            // Setting the guard flag last means that if anything above throws, the capture is
            // tried again on a later call.
            App.instance.markSettingsChanged();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putBoolean("screenValueSeteee", true).apply();
        }
    }

    /**
     * Derives view state from the fields; it dereferences alertCardView and localeView, so it
     * relies on onCreate having bound them.
     */
    public final void refreshViews() {
        if (!this.isIntroSeen) {
            findViewById(R.id.intro_inner_stub).setVisibility(View.VISIBLE);
            try {
                // Builds an android.resource URI for the raw intro video inside this package.
                Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro);
                // AUDIOFOCUS_NONE makes the video play without requesting audio focus, so other
                // audio is not interrupted. This setter exists from API 26.
                this.introVideo.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                this.introVideo.setVideoURI(videoUri);
            } catch (Exception ignored) {
            }
        }

        // The rating dialog needs the intro and "isseen" done, no stored rating, no earlier dialog
        // in this instance, and no "rateDialogDisplayed" extra on the launching intent.
        if (this.isIntroSeen && this.isSeen && !this.isRated && !this.isRateDialogShown &&
                !getIntent().hasExtra("rateDialogDisplayed")) {
            findViewById(R.id.ads_dialog_stub).setVisibility(View.VISIBLE);
            this.isRateDialogShown = true;
            TextView dialogTitle = (TextView) findViewById(R.id.flatDialogContent2);
            TextView dialogBody = (TextView) findViewById(R.id.flatDialogContent);
            Button notNowButton = (Button) findViewById(R.id.not_now);
            dialogTitle.setText(getString(R.string.donaterate));
            dialogBody.setText(getString(R.string.encourageme));
            notNowButton.setVisibility(View.VISIBLE);
            LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.innerlayout);
            // The inner layout is cleared first, so the dialog holds exactly the rating bar, tips
            // line and review field added below.
            dialogLayout.removeAllViews();
            int padding = getResources().getDimensionPixelOffset(R.dimen.main_margin);
            Button okButton = (Button) findViewById(R.id.ok);
            RatingBar ratingBar = new RatingBar(new ContextThemeWrapper(this, R.style.RatingBar));
            ratingBar.setPadding(0, padding, 0, padding);
            ratingBar.setNumStars(5);
            // Five stars with step 1 make the bar report whole values from 0 to 5.
            ratingBar.setStepSize(1.0f);
            ratingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialogLayout.addView(ratingBar);

            TextView tipsView = new TextView(this);
            tipsView.setLines(1);
            tipsView.setTextSize(16.0f);
            tipsView.setCompoundDrawablePadding(15);
            tipsView.setPadding(0, 10, 0, 10);
            tipsView.setTextColor(ContextCompat.getColor(this, R.color.txtprinary));
            tipsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialogLayout.addView(tipsView);

            EditText reviewEdit = new EditText(this);
            reviewEdit.setLines(2);
            reviewEdit.setPadding(padding, padding, padding, padding);
            reviewEdit.setHint("Review (optional)");
            reviewEdit.setHintTextColor(ContextCompat.getColor(this, R.color.secondary_text));
            reviewEdit.setBackgroundResource(R.drawable.border_one_card);
            // The review field starts hidden; nothing in this method makes it visible.
            reviewEdit.setVisibility(View.GONE);
            dialogLayout.addView(reviewEdit);

            // -1 lies outside the 0 to 5 range the bar reports, and it is set before the listeners
            // are attached.
            this.ratingValue = -1;
            ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this, tipsView, 1));
            okButton.setOnClickListener(new AdsDialogClickListener(this, 0));
            notNowButton.setOnClickListener(new AdsDialogClickListener(this, 1));
        }

        // The language label shows only on API 33 and later; "en" becomes "EN", and the string
        // resource is used if reading the locale throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String localeLanguage;
            try {
                localeLanguage = Locale.getDefault().getLanguage().toUpperCase();
            } catch (Exception ignored) {
                localeLanguage = getString(R.string.locale);
            }
            this.localeView.setText(localeLanguage);
            this.localeView.setVisibility(View.VISIBLE);
        }

        // Manage-subscriptions shows only for premium users whose subscription row is not hidden.
        if (this.manageSubsButton != null) {
            if (this.isPremium && !this.isSubscriptionHidden) {
                this.manageSubsButton.setVisibility(View.VISIBLE);
            } else {
                this.manageSubsButton.setVisibility(View.GONE);
            }
        }

        // Users who are not premium see the premium badge at the end of the four gated gestures;
        // the single-tap button keeps its icons. Only longButton is null-checked, so the other
        // three must be bound whenever it is.
        if (!this.isPremium && this.longButton != null) {
            this.longButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gesture_tap_hold, 0, R.drawable.premium, 0);
            this.doubleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gesture_double_tap, 0, R.drawable.premium, 0);
            this.rightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gesture_swipe_right, 0, R.drawable.premium, 0);
            this.leftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gesture_swipe_left, 0, R.drawable.premium, 0);
        } else if (this.isPremium && this.longButton != null) {
            this.longButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gesture_tap_hold, 0, 0, 0);
            this.doubleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gesture_double_tap, 0, 0, 0);
            this.rightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gesture_swipe_right, 0, 0, 0);
            this.leftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.gesture_swipe_left, 0, 0, 0);
        }

        // The alert card is hidden when all five actions are none or the alert was dismissed;
        // otherwise it shows.
        if ((this.singleTapAction == ACTION_NONE && this.doubleTapAction == ACTION_NONE && this.longPressAction == ACTION_NONE &&
                this.swipeRightAction == ACTION_NONE && this.swipeLeftAction == ACTION_NONE) || this.isAlertHidden) {
            this.alertCardView.setVisibility(View.GONE);
        } else {
            this.alertCardView.setVisibility(View.VISIBLE);
        }
    }

    // True when the app's accessibility service is listed as enabled.
    public final boolean isAccessibilityServiceEnabled(boolean silent) {
        // The secure setting holds the enabled services as component names; a substring match on
        // this package's service name counts as enabled, and a null value counts as not enabled.
        String enabledServices = Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services");
        return enabledServices != null && enabledServices.contains(getPackageName() + "/com.valtavio.touch.lock.tas");
    }

    /**
     * Opens Gdpr with the "accessibility" extra; both the alert card and the touch-settings button
     * use this path.
     */
    public final void openAccessibilitySetup() {
        Intent intent = new Intent(this, Gdpr.class);
        intent.putExtra("accessibility", true);
        startActivity(intent);
    }
}
