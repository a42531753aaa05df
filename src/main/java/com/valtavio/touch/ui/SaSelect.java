/*
 * Lets the user pick what one gesture does, stores that choice in the default SharedPreferences,
 * and edits the options that go with it. The gesture comes from the "suffix" extra, which defaults
 * to "_single". That suffix is appended to almost every preference key, so each gesture keeps its
 * own action, automation app, brightness range, numbers and URL, while "sizing" and "useIconPack"
 * are shared by all gestures. onCreate binds the views and makes this activity their listener;
 * onResume and every accepted selection then call loadPreferences, which rereads the stored values
 * and redraws all controls. The ready flag is lowered during that redraw so the checked-change
 * callbacks it causes neither write back nor recurse, and writes go through savePreference, which
 * also calls App.instance.markSettingsChanged.
 */
package com.valtavio.touch.ui;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.valtavio.touch.R;
import com.valtavio.touch.app.App;

import app.input.NotchTask;

import notch.listeners.SearchTextWatcher;

public class SaSelect extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Fallback that loadPreferences uses when nothing is stored for the current suffix, so a fresh
     * gesture maps to action code 0 (nothingRadio) and automation index 0 (taskerCheck).
     */
    public static final int defaultValue = 0;
    /**
     * Gate for the listeners. It is false before the first load finishes and while loadPreferences
     * is pushing stored values into the widgets, so the setChecked calls made there reach
     * onCheckedChanged but neither save anything nor start another load.
     */
    public boolean ready;
    public EditText dialNumInput;
    public EditText urlInput;
    public EditText smsNumInput;
    public EditText whatsappNumInput;
    public CheckBox taskerCheck;
    public CheckBox otherTaskCheck;
    public CheckBox macrodroidCheck;
    public CheckBox automateCheck;
    public CheckBox grantNotificationCheck;
    public CheckBox useIconPackCheck;
    public RadioButton flashRadio;
    public RadioButton nothingRadio;
    public RadioButton camRadio;
    public RadioButton recentRadio;
    public RadioButton ringerRadio;
    public RadioButton vibrateRadio;
    public RadioButton screenshotRadio;
    public RadioButton appRadio;
    public RadioButton dialRadio;
    public RadioButton urlRadio;
    public RadioButton musicRadio;
    public RadioButton dndRadio;
    public RadioButton dayNightRadio;
    public RadioButton rotateRadio;
    public RadioButton offRadio;
    public RadioButton qrRadio;
    public RadioButton topRadio;
    public RadioButton standardSizeRadio;
    public RadioButton bigSizeRadio;
    public RadioButton largeSizeRadio;
    public RadioButton taskRadio;
    public RadioButton brightRadio;
    public RadioButton drawerRadio;
    public RadioButton musicNextRadio;
    public RadioButton musicPrevRadio;
    public RadioButton powerRadio;
    public RadioButton whatsappRadio;
    public RadioButton smsRadio;
    public String whatsappNumber;
    public String dialNumber;
    public String smsNumber;
    public String activityUrl;
    /**
     * Gesture key appended by savePreference and loadPreferences, e.g. "_double" turns
     * "activities" into "activities_double". It also picks the header title and the ending of the
     * task description.
     */
    public String suffix;
    public String title;
    public LinearLayout taskSettingsLayout;
    public LinearLayout brightSettingsLayout;
    public LinearLayout drawerSettingsLayout;
    public TextView taskDescription;
    public TextView whatsappNumDesc;
    public SeekBar lowBrightnessBar;
    public SeekBar highBrightnessBar;
    public Button iconPackButton;
    public Button drawerSelectButton;
    /**
     * Bar positions for the brightness range; loadPreferences sets them to 20 and 120 when nothing
     * is stored for the suffix.
     */
    public int brightnessMin;
    public int brightnessMax;
    /**
     * Stored action code for this gesture, 0 to 24, with one code per radio button. It is set in
     * onCheckedChanged and matched back in loadPreferences, and the codes do not follow widget
     * order, e.g. flashRadio is 8 and vibrateRadio is 17.
     */
    public int activityMode;
    /**
     * Selected automation check box: 0 taskerCheck, 1 automateCheck, 2 macrodroidCheck, 3
     * otherTaskCheck. Only 3 shows grantNotificationCheck, and the value also picks the task
     * description text.
     */
    public int taskerAppIndex;
    /**
     * Size choice 0, 1 or 2 for the standard, big and large radios. It is stored under the plain
     * key "sizing", so it is shared by every suffix.
     */
    public int sizeMode;
    public boolean useIconPack;
    public CompoundButton lastChecked;

    /**
     * Click handler for a menu view; only the R.id.menu_back view does anything, and it goes
     * straight to the superclass back handling.
     */
    public void handleMenu(View view) {
        if (view.getId() == R.id.menu_back) {
            super.onBackPressed();
        }
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 is handled. A RESULT_OK result sets the global, unsuffixed
        // "premium" preference to true, and any other result leaves it unchanged.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putBoolean("premium", true).apply();
            }
        }
    }


    /**
     * Single listener for every check box and radio button bound in onCreate. On a check made
     * while ready is true, it first requires the accessibility service. It then maps the widget to
     * its value, saves it under the widget's tag plus suffix, and calls loadPreferences(true) so
     * every other control and panel is redrawn from the stored state. Uncheck events matter only
     * for useIconPackCheck, which writes false.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is read before any other test, even for uncheck events. Every widget given this
        // listener therefore needs a tag, including those that never save under it, or
        // getTag().toString() throws on null.
        String tagId = buttonView.getTag().toString();
        if (isChecked && ready) 
        {
            // The first call only tests. When the service is not enabled, the second call opens
            // Gdpr with the "accessibility" extra and nothing is saved; the widget keeps its new
            // checked state on screen until loadPreferences next runs, e.g. in onResume.
            if (!checkAccessibilityService(true)) {
                checkAccessibilityService(false);
                return;
            }
            if (buttonView == taskerCheck) {
                // The saved value is the automation index, which loadPreferences reads back from
                // "taskerAppIndex" plus suffix, so these boxes' tags must hold that key for the
                // choice to survive a reload.
                savePreference(0, tagId);
                taskerAppIndex = 0;
                grantNotificationCheck.setVisibility(View.GONE);
            } else if (buttonView == automateCheck) {
                savePreference(1, tagId);
                taskerAppIndex = 1;
                grantNotificationCheck.setVisibility(View.GONE);
            } else if (buttonView == macrodroidCheck) {
                savePreference(2, tagId);
                taskerAppIndex = 2;
                grantNotificationCheck.setVisibility(View.GONE);
            } else if (buttonView == otherTaskCheck) {
                savePreference(3, tagId);
                taskerAppIndex = 3;
                // On Android 13 (API 33) and later, choosing the other-app option asks for
                // POST_NOTIFICATIONS with request code 4532 if it is not yet granted. When the
                // activity resumes, loadPreferences reads the actual permission state into
                // grantNotificationCheck.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4532);
                }
                // On API 33 and later this is VISIBLE, since taskerAppIndex was just set to 3;
                // loadPreferences below applies the same rule.
                grantNotificationCheck.setVisibility((taskerAppIndex == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? View.VISIBLE : View.GONE);
            } else if (buttonView == grantNotificationCheck) {
                // Checking this box only asks for the permission and saves nothing. If the
                // permission is already granted, only the reload below runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4532);
                }
            } else if (buttonView == nothingRadio) {
                // Action radios store their code through savePreference(code, tag), and
                // loadPreferences reads the code from "activities" plus suffix, so the radios'
                // tags must be that key. Example: with suffix "_double" and tag "activities",
                // screenshotRadio writes activities_double = 1.
                activityMode =0;
                savePreference(0, tagId);
            } else if (buttonView == screenshotRadio) {
                activityMode =1;
                savePreference(1, tagId);
            } else if (buttonView == useIconPackCheck) {
                // Icon pack use is stored without a suffix, so it applies to every gesture; the
                // uncheck branch below writes false to the same key.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("useIconPack", true).apply();
            } else if (buttonView == musicRadio) {
                activityMode =2;
                savePreference(2, tagId);
            } else if (buttonView == flashRadio) {
                activityMode =8;
                savePreference(8, tagId);
            } else if (buttonView == camRadio) {
                activityMode =3;
                savePreference(3, tagId);
            } else if (buttonView == recentRadio) {
                activityMode =4;
                savePreference(4, tagId);
            } else if (buttonView == ringerRadio) {
                // Ringer, vibrate and do-not-disturb open the notification policy access settings
                // when that access is not granted. The mode is saved either way, whatever the user
                // then decides.
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
                activityMode =5;
                savePreference(5, tagId);
            } else if (buttonView == vibrateRadio) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
                activityMode =17;
                savePreference(17, tagId);
            } else if (buttonView == appRadio) {
                activityMode =6;
                savePreference(6, tagId);
                // After saving mode 6, starts Ac with the current suffix and the "select_app"
                // extra set to true.
                Intent intent = new Intent(this, Ac.class);
                intent.putExtra("suffix", suffix);
                intent.putExtra("select_app", true);
                startActivity(intent);
            } else if (buttonView == dialRadio) {
                activityMode =9;
                // Showing the field here is confirmed by loadPreferences(true) below. That call
                // shows only the panel for the saved code (9 dial, 7 SMS, 11 URL, 10 task, 12
                // brightness, 13 drawer, 23 WhatsApp) and hides the rest.
                dialNumInput.setVisibility(View.VISIBLE);
                savePreference(9, tagId);
            } else if (buttonView == urlRadio) {
                activityMode =11;
                urlInput.setVisibility(View.VISIBLE);
                savePreference(11, tagId);
            } else if (buttonView == taskRadio) {
                activityMode =10;
                taskSettingsLayout.setVisibility(View.VISIBLE);
                savePreference(10, tagId);
            } else if (buttonView == brightRadio) {
                // Brightness (12) and rotation (20) call requestWriteSettings first, which opens
                // the system-settings write permission screen only when that permission is not
                // held; the mode is saved regardless.
                requestWriteSettings();
                activityMode =12;
                brightSettingsLayout.setVisibility(View.VISIBLE);
                savePreference(12, tagId);
            } else if (buttonView == drawerRadio) {
                activityMode =13;
                drawerSettingsLayout.setVisibility(View.VISIBLE);
                savePreference(13, tagId);
            } else if (buttonView == musicNextRadio) {
                activityMode =15;
                savePreference(15, tagId);
            } else if (buttonView == musicPrevRadio) {
                activityMode =16;
                savePreference(16, tagId);
            } else if (buttonView == powerRadio) {
                activityMode =14;
                savePreference(14, tagId);
            } else if (buttonView == smsRadio) {
                activityMode =7;
                smsNumInput.setVisibility(View.VISIBLE);
                savePreference(7, tagId);
            } else if (buttonView == whatsappRadio) {
                // WhatsApp uses code 23 and, unlike the other number options, shows both its input
                // field and a description text.
                whatsappNumInput.setVisibility(View.VISIBLE);
                whatsappNumDesc.setVisibility(View.VISIBLE);
                activityMode =23;
                savePreference(23, tagId);
            } else if (buttonView == dndRadio) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
                activityMode =18;
                savePreference(18, tagId);
            } else if (buttonView == dayNightRadio) {
                activityMode =19;
                savePreference(19, tagId);
            } else if (buttonView == rotateRadio) {
                requestWriteSettings();
                activityMode =20;
                savePreference(20, tagId);
            } else if (buttonView == offRadio) {
                activityMode =21;
                savePreference(21, tagId);
            } else if (buttonView == qrRadio) {
                activityMode =22;
                savePreference(22, tagId);
            } else if (buttonView == topRadio) {
                activityMode =24;
                savePreference(24, tagId);
            } else if (buttonView == standardSizeRadio) {
                // Size radios bypass savePreference, because it would append the suffix. They
                // write the unsuffixed "sizing" key directly and call markSettingsChanged
                // themselves.
                sizeMode = 0;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("sizing", sizeMode).apply();
                App.instance.markSettingsChanged();
            } else if (buttonView == bigSizeRadio) {
                sizeMode = 1;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("sizing", sizeMode).apply();
                App.instance.markSettingsChanged();
            } else if (buttonView == largeSizeRadio) {
                sizeMode = 2;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("sizing", sizeMode).apply();
                App.instance.markSettingsChanged();
            }

            // Reloads with visibility on so every radio, box and panel matches what was just
            // stored. ready is false during the reload, so the setChecked calls it makes,
            // including the one that unchecks the previous choice, come back here without saving;
            // lastChecked then records the widget that started this.
            loadPreferences(true);
            lastChecked = buttonView;
        } else if (!isChecked) {
            if (ready) {
                if (buttonView == dialRadio) {

                } else if (buttonView == urlRadio) {

                } else if (buttonView == taskRadio) {

                } else if (buttonView == brightRadio) {

                } else if (buttonView == drawerRadio) {

                } else if (buttonView == useIconPackCheck) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("useIconPack", false).apply();
                }
            }
        }
    }


    /**
     * Only the icon pack button is wired to this handler. It starts Ac with an empty suffix and
     * the "iconpacks" extra set to true.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_iconpack) {
            Intent intent = new Intent(this, Ac.class);
            intent.putExtra("suffix", "");
            intent.putExtra("iconpacks", true);
            startActivity(intent);

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gesture is "_single" unless the launching intent carries a "suffix" extra.
        suffix = "_single";
        if (getIntent().hasExtra("suffix")) {
            suffix =  getIntent().getStringExtra("suffix");
        }
        // The window is laid out edge to edge, ignoring system window fitting and screen limits;
        // the scroll view gets a NotchTask insets listener built with the value 9 and this
        // activity.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.select_dialog);
        ScrollView scrollContent = findViewById(R.id.scroll_content);
        ViewCompat.setOnApplyWindowInsetsListener(scrollContent, new NotchTask(9, this));
        // Header text
        title = getString(R.string.app_name);
        // Known suffixes pick a localized title; any other suffix leaves the app name as the
        // header.
        switch (suffix) {
            case "_single":
                title = getString(R.string.activities_single);
                break;
            case "_double":
                title = getString(R.string.activities_double);
                break;
            case "_long":
                title = getString(R.string.activities_long);
                break;
            case "_left":
                title = getString(R.string.activities_left);
                break;
            case "_right":
                title = getString(R.string.activities_right);
                break;
        }
        final TextView extendTitle = findViewById(R.id.extend_title);
        // findViewById returns null when the layout has no view with this id, so the title is set
        // only when the view exists.
        if (null != extendTitle) {
            extendTitle.setText(title);
        }

        iconPackButton = findViewById(R.id.select_iconpack);
        useIconPackCheck = findViewById(R.id.use_iconpack);
        drawerSelectButton = findViewById(R.id.drawer_select);
        // Both buttons get the stroke drawable that loadPreferences also gives the selected
        // automation box; unselected boxes get the card stroke instead.
        drawerSelectButton.setBackground(getDrawable(R.drawable.border_rect_primary_slim_button_stroke));
        iconPackButton.setBackground(getDrawable(R.drawable.border_rect_primary_slim_button_stroke));
        // The drawer button starts Ac with the current suffix and the "select_app_multi" extra set
        // to true.
        drawerSelectButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, Ac.class);
            intent.putExtra("suffix", suffix);
            intent.putExtra("select_app_multi", true);
            startActivity(intent);
        });

        // Finding views
        grantNotificationCheck = findViewById(R.id.grant_noti);
        taskerCheck = findViewById(R.id.activities_task_tasker);
        otherTaskCheck = findViewById(R.id.activities_task_other);
        macrodroidCheck = findViewById(R.id.activities_task_macrodroid);
        automateCheck = findViewById(R.id.activities_task_automate);
        taskDescription = findViewById(R.id.activities_task_des);
        lowBrightnessBar = (SeekBar) findViewById(R.id.lowSeekBar);
        highBrightnessBar = (SeekBar) findViewById(R.id.highSeekBar);

        nothingRadio = (RadioButton) findViewById(R.id.activities_nothing);
        screenshotRadio = (RadioButton) findViewById(R.id.activities_screenshot);
        musicRadio = (RadioButton) findViewById(R.id.activities_music);
        camRadio = (RadioButton) findViewById(R.id.activities_cam);
        flashRadio = (RadioButton) findViewById(R.id.activities_flash);
        recentRadio = (RadioButton) findViewById(R.id.activities_recent);
        ringerRadio = (RadioButton) findViewById(R.id.activities_ringer);
        vibrateRadio = (RadioButton) findViewById(R.id.activities_ringer_vibrate);
        appRadio = (RadioButton) findViewById(R.id.activities_app);
        dialRadio = (RadioButton) findViewById(R.id.activities_dial);
        dialNumInput = (EditText) findViewById(R.id.activities_dial_num);
        urlRadio = (RadioButton) findViewById(R.id.activities_url);
        urlInput = (EditText) findViewById(R.id.activities_url_url);
        brightRadio = (RadioButton) findViewById(R.id.activities_bright);
        brightSettingsLayout = (LinearLayout) findViewById(R.id.activities_bright_settings);
        drawerRadio = (RadioButton) findViewById(R.id.activities_drawer);
        drawerSettingsLayout = (LinearLayout) findViewById(R.id.activities_apps_drawar_settings);
        taskRadio = (RadioButton) findViewById(R.id.activities_task);
        taskSettingsLayout = (LinearLayout) findViewById(R.id.activities_task_settings);
        musicNextRadio = (RadioButton) findViewById(R.id.activities_music_next);
        musicPrevRadio = (RadioButton) findViewById(R.id.activities_music_prev);
        powerRadio = (RadioButton) findViewById(R.id.activities_power);
        topRadio = (RadioButton) findViewById(R.id.activities_top);
        whatsappRadio = (RadioButton) findViewById(R.id.activities_whatsapp);
        whatsappNumDesc = (TextView) findViewById(R.id.activities_whatsapp_num_des);
        whatsappNumInput = (EditText) findViewById(R.id.activities_whatsapp_num);
        smsRadio = (RadioButton) findViewById(R.id.activities_sms);
        smsNumInput = (EditText) findViewById(R.id.activities_sms_num);
        dndRadio = (RadioButton) findViewById(R.id.activities_dnd);
        dayNightRadio = (RadioButton) findViewById(R.id.activities_daynight);
        rotateRadio = (RadioButton) findViewById(R.id.activities_rotate);
        offRadio = (RadioButton) findViewById(R.id.activities_off);
        qrRadio = (RadioButton) findViewById(R.id.activities_qr);
        standardSizeRadio = findViewById(R.id.size_standard);
        bigSizeRadio = findViewById(R.id.size_big);
        largeSizeRadio = findViewById(R.id.size_large);


        // Listeners are registered before any stored value is loaded. ready is still false here,
        // so nothing reaches preferences until the first loadPreferences from onResume has
        // finished.
        iconPackButton.setOnClickListener(this);
        lowBrightnessBar.setOnSeekBarChangeListener(this);
        highBrightnessBar.setOnSeekBarChangeListener(this);
        grantNotificationCheck.setOnCheckedChangeListener(this);
        useIconPackCheck.setOnCheckedChangeListener(this);
        automateCheck.setOnCheckedChangeListener(this);
        macrodroidCheck.setOnCheckedChangeListener(this);
        otherTaskCheck.setOnCheckedChangeListener(this);
        taskerCheck.setOnCheckedChangeListener(this);
        nothingRadio.setOnCheckedChangeListener(this);
        screenshotRadio.setOnCheckedChangeListener(this);
        musicRadio.setOnCheckedChangeListener(this);
        flashRadio.setOnCheckedChangeListener(this);
        camRadio.setOnCheckedChangeListener(this);
        recentRadio.setOnCheckedChangeListener(this);
        ringerRadio.setOnCheckedChangeListener(this);
        vibrateRadio.setOnCheckedChangeListener(this);
        appRadio.setOnCheckedChangeListener(this);
        dialRadio.setOnCheckedChangeListener(this);
        urlRadio.setOnCheckedChangeListener(this);
        taskRadio.setOnCheckedChangeListener(this);
        brightRadio.setOnCheckedChangeListener(this);
        drawerRadio.setOnCheckedChangeListener(this);
        musicNextRadio.setOnCheckedChangeListener(this);
        musicPrevRadio.setOnCheckedChangeListener(this);
        powerRadio.setOnCheckedChangeListener(this);
        topRadio.setOnCheckedChangeListener(this);
        whatsappRadio.setOnCheckedChangeListener(this);
        smsRadio.setOnCheckedChangeListener(this);
        dndRadio.setOnCheckedChangeListener(this);
        dayNightRadio.setOnCheckedChangeListener(this);
        rotateRadio.setOnCheckedChangeListener(this);
        offRadio.setOnCheckedChangeListener(this);
        qrRadio.setOnCheckedChangeListener(this);
        standardSizeRadio.setOnCheckedChangeListener(this);
        bigSizeRadio.setOnCheckedChangeListener(this);
        largeSizeRadio.setOnCheckedChangeListener(this);


        // Number fields
        final SearchTextWatcher whatsappWatcher = new SearchTextWatcher(this, 0);
        // Each field gets its own SearchTextWatcher built with this activity and an index: 0
        // WhatsApp, 1 SMS, 2 dial, 3 URL.
        whatsappNumInput.addTextChangedListener(whatsappWatcher);
        final SearchTextWatcher smsWatcher = new SearchTextWatcher(this, 1);
        smsNumInput.addTextChangedListener(smsWatcher);
        final SearchTextWatcher dialWatcher = new SearchTextWatcher(this, 2);
        dialNumInput.addTextChangedListener(dialWatcher);
        final SearchTextWatcher urlWatcher = new SearchTextWatcher(this, 3);
        urlInput.addTextChangedListener(urlWatcher);


        // The music radio is made visible only on Android 12 (API 31) and later; on older versions
        // it keeps the visibility set by the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            musicRadio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dragging saves nothing; a bar's value is stored only when the touch ends, in
     * onStopTrackingTouch.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public final void onResume() {
        // Reloading on every resume brings the widgets in line with anything stored or granted
        // while this activity was in the background, such as the notification permission.
        super.onResume();
        loadPreferences(true);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Releases are ignored while ready is false. The progress is saved under the bar's tag plus
     * suffix, and loadPreferences reads "activitiesBrightnessMin" and "activitiesBrightnessMax"
     * plus suffix, so the two tags must be those keys. Example: releasing the low bar at 35 with
     * suffix "_left" stores 35 and sets brightnessMin to 35. No accessibility test or reload
     * follows, unlike the check boxes.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (ready) {
            if (seekBar == lowBrightnessBar) {
                String tagId = seekBar.getTag().toString();
                savePreference(seekBar.getProgress(), tagId);
                brightnessMin = seekBar.getProgress();
                return;
            }
            if (seekBar == highBrightnessBar) {
                String tagId = seekBar.getTag().toString();
                savePreference(seekBar.getProgress(), tagId);
                brightnessMax = seekBar.getProgress();
                return;
            }
        }
    }

    /**
     * Set just before the write-settings screen is launched, and cleared by onWindowFocusChanged
     * once this window gets focus back.
     */
    public boolean writeSettingsPending;

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Focus returns when the settings screen is left; only then is the pending flag cleared.
        if (hasFocus && writeSettingsPending) {
            writeSettingsPending = false;
        }
    }

    /**
     * Opens the system screen for granting write access to system settings, but only when
     * Settings.System.canWrite reports that access is not held. The first attempt points at this
     * app through a fixed package URI. If no activity handles that, it retries the generic screen
     * without data, and a second failure is swallowed so the selection still goes on.
     */
    public final void requestWriteSettings() {
        final boolean canWrite = Settings.System.canWrite(this);
        if (!canWrite) {
            try {
                writeSettingsPending = true;
                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.valtavio.touch"));
                // NEW_TASK, EXCLUDE_FROM_RECENTS and NO_HISTORY start the settings screen outside
                // this task, keep it out of recents, and drop it once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } catch (final ActivityNotFoundException e1) {
                // Fall back to the generic settings screen without the package URI
                if (!canWrite) {
                    writeSettingsPending = true;
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        startActivity(intent);
                    } catch (final ActivityNotFoundException e2) {
                        // Ignored
                    }
                }
            }
        }
    }

    /**
     * Rereads the per-gesture values and pushes them into the widgets: one action radio checked,
     * one automation box checked and highlighted, bars positioned, non-empty stored texts written
     * to their fields, and the task description rebuilt. With updateVisibility true it also shows
     * only the settings panel for the current code. It lowers ready for the whole update and
     * raises it at the end, which is why listeners can call it.
     */
    public final void loadPreferences(boolean updateVisibility) {
        final boolean premium = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premium", false);

        // Missing values fall back to 0 for the action and automation index, 20 and 120 for the
        // bars, and empty strings for the texts. Example: a never-configured "_long" gesture shows
        // nothingRadio and taskerCheck selected.
        activityMode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("activities" + suffix, defaultValue);
        taskerAppIndex = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("taskerAppIndex" + suffix, defaultValue);
        brightnessMin = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("activitiesBrightnessMin" + suffix, 20);
        brightnessMax = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("activitiesBrightnessMax" + suffix, 120);
        sizeMode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("sizing", 0);
        dialNumber = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("dial_num" + suffix, "");
        smsNumber = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("sms_num" + suffix, "");
        // The WhatsApp number is kept under "cun_num" plus suffix, a different pattern from the
        // dial and SMS keys.
        whatsappNumber = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cun_num" + suffix, "");
        activityUrl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("activitiesUrl" + suffix, "");
        useIconPack = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("useIconPack", false);


        // Must be lowered before the first setChecked below, because each call fires
        // onCheckedChanged, which would otherwise save and reload again.
        ready = false;
        // Below Android 13 the notification permission counts as granted, so the box shows as
        // checked but stays hidden.
        int permissionState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") : PackageManager.PERMISSION_GRANTED;
        grantNotificationCheck.setChecked(permissionState == PackageManager.PERMISSION_GRANTED);
        grantNotificationCheck.setVisibility((taskerAppIndex == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? View.VISIBLE : View.GONE);
        lowBrightnessBar.setProgress(brightnessMin);
        highBrightnessBar.setProgress(brightnessMax);
        useIconPackCheck.setChecked(useIconPack);

        // Exactly one of the four boxes is checked for index 0 to 3. Any other stored index leaves
        // all four unchecked and drawn with the card stroke.
        taskerCheck.setChecked(taskerAppIndex == 0);
        automateCheck.setChecked(taskerAppIndex == 1);
        macrodroidCheck.setChecked(taskerAppIndex == 2);
        otherTaskCheck.setChecked(taskerAppIndex == 3);
        taskerCheck.setBackground(getDrawable(taskerAppIndex == 0 ? R.drawable.border_rect_primary_slim_button_stroke : R.drawable.border_rect_primary_slim_card_stroke));
        automateCheck.setBackground(getDrawable(taskerAppIndex == 1 ? R.drawable.border_rect_primary_slim_button_stroke : R.drawable.border_rect_primary_slim_card_stroke));
        macrodroidCheck.setBackground(getDrawable(taskerAppIndex == 2 ? R.drawable.border_rect_primary_slim_button_stroke : R.drawable.border_rect_primary_slim_card_stroke));
        otherTaskCheck.setBackground(getDrawable(taskerAppIndex == 3 ? R.drawable.border_rect_primary_slim_button_stroke : R.drawable.border_rect_primary_slim_card_stroke));

        // The 25 radios cover codes 0 to 24, and each is checked only when its code matches, which
        // also unchecks the previous choice. A stored code outside that range leaves every action
        // radio unchecked.
        nothingRadio.setChecked(activityMode ==0);
        screenshotRadio.setChecked(activityMode ==1);
        musicRadio.setChecked(activityMode ==2);
        flashRadio.setChecked(activityMode ==8);
        camRadio.setChecked(activityMode ==3);
        recentRadio.setChecked(activityMode ==4);
        ringerRadio.setChecked(activityMode ==5);
        vibrateRadio.setChecked(activityMode ==17);
        appRadio.setChecked(activityMode ==6);
        dialRadio.setChecked(activityMode ==9);
        urlRadio.setChecked(activityMode ==11);
        taskRadio.setChecked(activityMode ==10);
        brightRadio.setChecked(activityMode ==12);
        drawerRadio.setChecked(activityMode ==13);
        musicNextRadio.setChecked(activityMode ==15);
        musicPrevRadio.setChecked(activityMode ==16);
        powerRadio.setChecked(activityMode ==14);
        smsRadio.setChecked(activityMode ==7);
        dndRadio.setChecked(activityMode ==18);
        dayNightRadio.setChecked(activityMode ==19);
        rotateRadio.setChecked(activityMode ==20);
        offRadio.setChecked(activityMode ==21);
        qrRadio.setChecked(activityMode ==22);
        whatsappRadio.setChecked(activityMode ==23);
        topRadio.setChecked(activityMode ==24);
        standardSizeRadio.setChecked(sizeMode== 0);
        bigSizeRadio.setChecked(sizeMode== 1);
        largeSizeRadio.setChecked(sizeMode== 2);

        // Fields are filled only from non-empty stored values, so an empty stored value leaves
        // whatever text the field already holds. Each setText also notifies that field's
        // SearchTextWatcher while ready is still false.
        if (null != whatsappNumber && !whatsappNumber.isEmpty()) {
            whatsappNumInput.setText(whatsappNumber);
        }
        if (null != smsNumber && !smsNumber.isEmpty()) {
            smsNumInput.setText(smsNumber);
        }
        if (null != dialNumber && !dialNumber.isEmpty()) {
            dialNumInput.setText(dialNumber);
        }
        if (null != activityUrl&& !activityUrl.isEmpty()) {
            urlInput.setText(activityUrl);
        }
        if (updateVisibility) {
            // Example: activityMode 23 shows the WhatsApp description and field, and hides the
            // SMS, dial and URL fields as well as the task, brightness and drawer panels.
            whatsappNumDesc.setVisibility((activityMode == 23 ? View.VISIBLE : View.GONE));
            whatsappNumInput.setVisibility((activityMode == 23 ? View.VISIBLE : View.GONE));
            smsNumInput.setVisibility((activityMode == 7 ? View.VISIBLE : View.GONE));
            dialNumInput.setVisibility((activityMode == 9 ? View.VISIBLE : View.GONE));
            urlInput.setVisibility((activityMode == 11 ? View.VISIBLE : View.GONE));
            taskSettingsLayout.setVisibility((activityMode == 10 ? View.VISIBLE : View.GONE));
            brightSettingsLayout.setVisibility((activityMode == 12 ? View.VISIBLE : View.GONE));
            drawerSettingsLayout.setVisibility((activityMode == 13 ? View.VISIBLE : View.GONE));
        }
        // Example: taskerAppIndex 2 with suffix "_long" gives the macro description followed by "
        // long". An index outside 0 to 3 keeps the generic text, and an unknown suffix adds
        // nothing.
        String taskerDescription = getString(R.string.activities_task_des);
        switch (taskerAppIndex) {
            case 0:
                taskerDescription = getString(R.string.activities_task_des_tasker);
                break;
            case 1:
                taskerDescription = getString(R.string.activities_task_des_automate);
                break;
            case 2:
                taskerDescription = getString(R.string.activities_task_des_macro);
                break;
            case 3:
                taskerDescription = getString(R.string.activities_task_des_other);
                break;
        }
        switch (suffix) {
            case "_single":
                taskerDescription += " single";
                break;
            case "_double":
                taskerDescription += " double";
                break;
            case "_long":
                taskerDescription += " long";
                break;
            case "_left":
                taskerDescription += " left";
                break;
            case "_right":
                taskerDescription += " right";
                break;
        }
        taskDescription.setText(taskerDescription);

        // From here on, listener callbacks may save again.
        ready = true;
    }

    /**
     * Reports whether the secure setting that lists enabled accessibility services contains this
     * package name followed by the fixed service class path. It is a substring test on the whole
     * list, and a null setting counts as not enabled. With checkOnly false it also starts Gdpr
     * with the "accessibility" extra, whatever the result.
     */
    public final boolean checkAccessibilityService(boolean checkOnly) {
        String accessibilityEnabled = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        boolean enabled = accessibilityEnabled != null && accessibilityEnabled.contains(getPackageName() + "/com.valtavio.touch.lock.tas");
        if (!checkOnly) {
            Intent gdpr = new Intent(this, Gdpr.class);
            gdpr.putExtra("accessibility", true);
            startActivity(gdpr);
        }
        return enabled;
    }

    /**
     * Writes one value under key plus suffix, choosing the typed SharedPreferences setter from the
     * runtime type. Callers pass int codes and bar positions, which autobox to Integer and are
     * stored as ints. A type other than String, Integer, Float or Boolean writes nothing, though
     * markSettingsChanged is still called.
     */
    public final void savePreference(Object newValue, String key) {
        if (newValue instanceof String) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(key + suffix, (String) newValue).apply();
        } else if (newValue instanceof Integer) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(key + suffix, (Integer) newValue).apply();
        } else if (newValue instanceof Float) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putFloat(key + suffix, (Float) newValue).apply();
        } else if (newValue instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(key + suffix, (Boolean) newValue).apply();
        }
        App.instance.markSettingsChanged();
    }
}
