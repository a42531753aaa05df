/*
 * Runs the settings and permissions screen: it mirrors stored preferences in checkboxes and radio
 * buttons and writes each user change back through saveSetting. onCreate builds the layout, makes
 * this activity the click and checked-change listener for the widgets, and seeds the apps drawer
 * set when it is empty. onResume reloads the stored values into the widgets while prefsLoaded is
 * false, so those setChecked calls are not saved again. Accessibility state is read from the
 * secure settings string, and the accessibility and adjuster actions hand off to Gdpr or SaNotch.
 */
package com.valtavio.touch.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import clipboard.MenuActionListener;

import androidx.core.view.ViewCompat;
import app.input.NotchTask;

import androidx.core.view.WindowCompat;

import com.valtavio.touch.R;
import com.valtavio.touch.app.App;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import app.ui.listeners.LinkSpan;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SaSa extends AppCompatActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public CheckBox grantAccessibilityCheck, hapticCheck, unfoldedCheck, verticalNotchCheck,
            grantPhoneCheck, unlockedOnlyCheck, noLandscapeCheck;
    public Button adjustTouchButton;
    public RadioButton touchNotchRadio, touchBarRadio;
    public String title;
    public TextView alertText, alertText2;
    public View adjustTouchBar;
    /**
     * Snapshots of stored preferences, refreshed in onResume; only notchOrBar and hideInLandscape
     * are also updated by the checked-change handler.
     */
    public boolean accessibilityEnabled, isNotch, hapticEnabled, onUnfolded, unlockedOnly, hideInLandscape;
    /**
     * Touch mode as written by the radios: 0 for the notch radio, 1 for the bar radio.
     */
    public int notchOrBar;
    public static final int DEFAULT_NOTCH_MODE = 0;
    /**
     * Both flags are set when the accessibility settings screen is launched, and cleared together
     * the next time this window regains focus.
     */
    public boolean openedAccessibilitySettings;
    public boolean awaitingAccessibility;
    /**
     * Guard for onCheckedChanged: while false, setChecked calls made during onResume do not save
     * values or open screens.
     */
    public boolean prefsLoaded;

    public void handleMenu(View view) {
        Intent intent;
        // The premium entry opens Purs and returns, so the popup menu below is never shown for it.
        if (view.getId() == R.id.menu_premium) {
            intent = new Intent(this, Purs.class);
            startActivity(intent);
            return;
        }
        if (view.getId() == R.id.menu_more) {
            TextView itemView = findViewById(R.id.extend_title);
            // The popup is anchored on the title text and themed through a wrapper context, so
            // only the menu takes the PopupMenu style.
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), itemView);
            popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new MenuActionListener(13, this));
            popupMenu.show();
        }
    }

    /**
     * Opens the system app details page for this package; any failure to start it is swallowed and
     * the screen stays as is.
     */
    public void locale(View view) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.valtavio.touch"));
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getTag().toString();
        // Only changes made after onResume finishes loading reach these branches; each branch
        // saves at most one key and returns.
        if (isChecked && prefsLoaded) {
            if (buttonView == grantAccessibilityCheck) {
                // When the service is off, the second call with silent false starts Gdpr with the
                // accessibility extra; the box stays checked until the next resume.
                if (!isAccessibilityServiceEnabled(true)) { isAccessibilityServiceEnabled(false); return; }
            } else if (buttonView == hapticCheck) { saveSetting(true, "isHaptic"); return;
            } else if (buttonView == unfoldedCheck) { saveSetting(true, "isOnUnFolded"); return;
            } else if (buttonView == verticalNotchCheck) { saveSetting(true, "isvertualnotch"); return;
            } else if (buttonView == unlockedOnlyCheck) { saveSetting(true, "unlockedOnly"); return;
            } else if (buttonView == touchNotchRadio) {
                // A radio sends both an unchecked and a checked event, but only the checked one
                // saves, so notchORbar gets one write per switch.
                notchOrBar = 0; saveSetting(notchOrBar, "notchORbar");
                adjustTouchButton.setVisibility(View.VISIBLE);
                adjustTouchBar.setVisibility(View.VISIBLE);
                return;
            } else if (buttonView == touchBarRadio) {
                // Bar mode hides the adjust button and its row; onResume applies the same rule
                // from the stored value.
                notchOrBar = 1; saveSetting(notchOrBar, "notchORbar");
                adjustTouchButton.setVisibility(View.GONE);
                adjustTouchBar.setVisibility(View.GONE);
                return;
            } else if (buttonView == noLandscapeCheck) { hideInLandscape = true; saveSetting(true, "hideInLandscape"); return;
            } else if (buttonView == grantPhoneCheck) { saveSetting(true, "fake"); return; }
        } else if (!isChecked && prefsLoaded) {
            if (buttonView == grantAccessibilityCheck) {
                try {
                    // Unchecking cannot turn the service off from here, so the user is sent to the
                    // system accessibility settings; if no activity handles that action the
                    // uncheck is simply ignored.
                    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    startActivity(intent);
                    openedAccessibilitySettings = true;
                    awaitingAccessibility = true;
                    return;
                } catch (ActivityNotFoundException e) { return; }
            } else if (buttonView == hapticCheck) { saveSetting(false, "isHaptic"); return;
            } else if (buttonView == unfoldedCheck) { saveSetting(false, "isOnUnFolded"); return;
            } else if (buttonView == verticalNotchCheck) { saveSetting(false, "isvertualnotch"); return;
            } else if (buttonView == unlockedOnlyCheck) { saveSetting(false, "unlockedOnly"); return;
            } else if (buttonView == noLandscapeCheck) {
                hideInLandscape = false; saveSetting(false, "hideInLandscape"); return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views carrying a tag return here; only the untagged adjust button is handled below.
        if (view.getTag() != null) { view.getTag().toString(); return; }
        if (view.getId() == R.id.adjusttouch) {
            // The adjuster needs the accessibility service; without it a short toast is shown and
            // Gdpr opens with the accessibility extra.
            if (isAccessibilityServiceEnabled(true)) {
                Intent intent = new Intent(this, SaNotch.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.app_permissions), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, Gdpr.class);
                intent.putExtra("accessibility", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the system bars; the insets listener on the scroll view then
        // supplies the padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.sasa);
        ScrollView scrollContent = findViewById(R.id.scroll_content);
        NotchTask insetsListener = new NotchTask(8, this);
        ViewCompat.setOnApplyWindowInsetsListener(scrollContent, insetsListener);
        title = getString(R.string.app_name);
        // One activity serves two screens: the permissions card when the launching intent has the
        // "permissions" extra, otherwise the settings card, each with its own title.
        if (getIntent().hasExtra("permissions")) {
            title = getString(R.string.app_permissions);
            findViewById(R.id.permissions_card).setVisibility(View.VISIBLE);
        } else {
            title = getString(R.string.settings);
            findViewById(R.id.settings_card).setVisibility(View.VISIBLE);
        }
        adjustTouchBar = findViewById(R.id.adjusttouch_bar);
        adjustTouchButton = findViewById(R.id.adjusttouch);
        TextView titleText = findViewById(R.id.extend_title);
        if (titleText != null) { titleText.setText(title); }
        alertText2 = findViewById(R.id.alertCard2);
        alertText = findViewById(R.id.alertCard);
        touchNotchRadio = findViewById(R.id.touch_notch);
        touchBarRadio = findViewById(R.id.touch_bar);
        grantAccessibilityCheck = findViewById(R.id.grant_accessibility);
        hapticCheck = findViewById(R.id.haptic);
        unfoldedCheck = findViewById(R.id.unfolded);
        verticalNotchCheck = findViewById(R.id.vertualnotch);
        grantPhoneCheck = findViewById(R.id.grant_phone);
        unlockedOnlyCheck = findViewById(R.id.unlocked_only);
        noLandscapeCheck = findViewById(R.id.nolandscape);
        adjustTouchButton.setOnClickListener(this);
        grantAccessibilityCheck.setOnCheckedChangeListener(this);
        hapticCheck.setOnCheckedChangeListener(this);
        unfoldedCheck.setOnCheckedChangeListener(this);
        verticalNotchCheck.setOnCheckedChangeListener(this);
        grantPhoneCheck.setOnCheckedChangeListener(this);
        unlockedOnlyCheck.setOnCheckedChangeListener(this);
        noLandscapeCheck.setOnCheckedChangeListener(this);
        touchNotchRadio.setOnCheckedChangeListener(this);
        touchBarRadio.setOnCheckedChangeListener(this);
        boolean hasSensor = false;
        // The hinge angle feature is only queried on API 30 and up; if it is absent or the query
        // fails, the unfolded option stays in its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try { hasSensor = getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle"); } catch (Exception ignored) {}
        }
        if (hasSensor) {
            findViewById(R.id.unfoldedbar).setVisibility(View.VISIBLE);
            unfoldedCheck.setVisibility(View.VISIBLE);
        }
        // The returned set is copied because a set obtained from SharedPreferences must not be
        // modified in place.
        Set<String> drawerSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet("appsDrawer", new HashSet<>());
        HashSet<String> finalSet = new HashSet<>();
        finalSet.addAll(drawerSet);
        // First-run seeding: with an empty drawer, the default dialer is added with priority 1 and
        // the default SMS app with priority 0, so both appear in the drawer with the dialer ranked
        // above SMS.
        if (finalSet.isEmpty()) {
            try {
                TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                String defaultDialer = telecomManager.getDefaultDialerPackage();
                if (defaultDialer != null) {
                    finalSet.add(defaultDialer);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(defaultDialer + "_priority", 1).apply();
                }
            } catch (Exception ignored) {}
            try {
                String defaultSms = Telephony.Sms.getDefaultSmsPackage(this);
                if (defaultSms != null) {
                    finalSet.add(defaultSms);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(defaultSms + "_priority", 0).apply();
                }
            } catch (Exception ignored) {}
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putStringSet("appsDrawer", finalSet).apply();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        accessibilityEnabled = isAccessibilityServiceEnabled(true);
        // notchORbar defaults to DEFAULT_NOTCH_MODE, so a fresh install starts in notch mode with
        // the adjust button visible.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premium", false);
        isNotch = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isnotch", false);
        notchOrBar = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("notchORbar", DEFAULT_NOTCH_MODE);
        hapticEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isHaptic", false);
        onUnfolded = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isOnUnFolded", false);
        boolean verticalNotch = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isvertualnotch", false);
        unlockedOnly = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("unlockedOnly", false);
        hideInLandscape = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("hideInLandscape", false);
        // Cleared before the setChecked calls below, because each one fires onCheckedChanged and
        // would otherwise save again or open screens.
        prefsLoaded = false;
        hapticCheck.setChecked(hapticEnabled);
        unfoldedCheck.setChecked(onUnfolded);
        verticalNotchCheck.setChecked(verticalNotch);
        unlockedOnlyCheck.setChecked(unlockedOnly);
        noLandscapeCheck.setChecked(hideInLandscape);
        touchNotchRadio.setChecked(notchOrBar == 0);
        touchBarRadio.setChecked(notchOrBar == 1);
        // Visibility tests notchOrBar != 1, so any stored value other than 1 shows the adjust
        // controls, even one that checks neither radio.
        adjustTouchButton.setVisibility(notchOrBar != 1 ? View.VISIBLE : View.GONE);
        adjustTouchBar.setVisibility(notchOrBar != 1 ? View.VISIBLE : View.GONE);
        // The accessibility box is set from the live system state while the guard is off, so a
        // disabled service unchecks it without opening the settings screen.
        grantAccessibilityCheck.setChecked(accessibilityEnabled);
        // The vertical notch row and the second alert appear only when isnotch is false; the row
        // is never hidden again here.
        if (!isNotch) { findViewById(R.id.vertualnotchbar).setVisibility(View.VISIBLE); verticalNotchCheck.setVisibility(View.VISIBLE); }
        prefsLoaded = true;
        if (!isNotch) { alertText2.setVisibility(View.VISIBLE); } else { alertText2.setVisibility(View.GONE); }

        boolean isSamsung;
        boolean isPixel;
        String manufacturer = Build.MANUFACTURER;
        isSamsung = manufacturer.equalsIgnoreCase("samsung");
        isPixel = manufacturer.equalsIgnoreCase("pixel") || manufacturer.equalsIgnoreCase("google");
        manufacturer.equalsIgnoreCase("realme");
        manufacturer.equalsIgnoreCase("oneplus");
        manufacturer.equalsIgnoreCase("xiaomi");
        manufacturer.equalsIgnoreCase("poco");
        // The background-running notice is built only when the manufacturer matches neither
        // checked family.
        if (!isSamsung && !isPixel) {
            String prefix = "-" + getString(R.string.allowinback);
            String description = "\n" + getString(R.string.allowinback_des, "dontkillmyapp.com");
            // The message is the dash-prefixed title, a space, then a newline and the description
            // with the site name filled in, so the site name sits inside the description part.
            String message = prefix + " " + description;
            Pattern pattern = Pattern.compile("dontkillmyapp.com");
            Matcher matcher = pattern.matcher(message);
            int linkStartIndex;
            int linkEndIndex;
            // The span should cover the site name; the regex finds it first, and indexOf is the
            // fallback for locating it.
            if (matcher.find()) {
                linkStartIndex = matcher.start();
                linkEndIndex = matcher.end();
            } else {
                linkStartIndex = message.indexOf("dontkillmyapp.com");
                linkEndIndex = linkStartIndex + 16;
            }
            alertText.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(message);
            LinkSpan clickableSpan = new LinkSpan(this, 2);
            try {
                spannableString.setSpan(clickableSpan, linkStartIndex, linkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertText.setText(spannableString);
            } catch (IndexOutOfBoundsException e) {
                spannableString.setSpan(clickableSpan, 0, message.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertText.setText(spannableString);
            }
            alertText.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight removes the tap background, while the link text takes the
            // primary color.
            alertText.setHighlightColor(Color.TRANSPARENT);
            alertText.setLinkTextColor(getColor(R.color.colorPrimary));
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Regaining focus after the settings screen clears both flags; onResume has already
            // re-read the accessibility state by then.
            if (openedAccessibilitySettings) { openedAccessibilitySettings = false; awaitingAccessibility = false; }
            if (awaitingAccessibility) { openedAccessibilitySettings = false; awaitingAccessibility = false; }
        }
    }

    public void share(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Shares the app's store page address as plain text through a direct ACTION_SEND.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.valtavio.touch");
        intent.setType("text/plain");
        startActivity(intent);
    }

    public void showPremiumOptionsDialog(View view) {
        Intent intent = new Intent(this, Purs.class);
        startActivity(intent);
    }

    public final boolean isAccessibilityServiceEnabled(boolean silent) {
        // Android stores enabled accessibility services as one string of component names; a
        // substring match on this app's component marks the service as on.
        String enabledServices = Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services");
        String serviceName = getPackageName() + "/com.valtavio.touch" + ".lock.tas";
        boolean isEnabled = enabledServices != null && enabledServices.contains(serviceName);
        // With silent false, Gdpr is started whatever the result, so callers use false only when
        // they already know the service is off.
        if (!silent) {
            Intent intent = new Intent(this, Gdpr.class);
            intent.putExtra("accessibility", true);
            startActivity(intent);
        }
        return isEnabled;
    }

    /**
     * Only String, Integer, Float and Boolean values are stored, each with apply, which writes in
     * the background; other types store nothing.
     */
    public final void saveSetting(Object value, String key) {
        if (value instanceof String) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Float) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(key, (Boolean) value).apply();
        }
        // Runs after every call, including a value of an unsupported type that stored nothing.
        App.instance.markSettingsChanged();
    }
}
