/*
 * Settings screen for tuning either the notch placement or, when started with a "third" extra, a
 * second group of size, distance and shape values, saved to the default shared preferences. On
 * each resume, loadSettings reads the stored values, using device-dependent defaults for the third
 * group. It then calls refreshUi, which pushes them into the radio buttons, seek bars and labels
 * while uiReady is false, so the listener callbacks don't write them back. After that, radio
 * checks, seek bar releases and the step buttons routed through seekbarAdjust store each change as
 * an int and a dp float and notify App. Resume and pause also report entering and leaving the
 * adjust mode to App.
 */
package com.valtavio.touch.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.valtavio.touch.R;
import com.valtavio.touch.app.App;

import app.input.NotchTask;

import app.ui.listeners.NotchDetectClickListener;

/**
 * Acts as the single listener for every radio button and seek bar, telling the sources apart by
 * comparing them with the fields below.
 */
public class SaNotch extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	//
	// Constants
	//
	public static final int UNSET = 0;
	// notch_position code for auto
	public static final int AUTO_VALUE = 5;
	//
	// Member variables
	//
	public RadioButton notchAutoRadio;
	public RadioButton notchLeftRadio;
	public RadioButton notchCenterRadio;
	public RadioButton notchRightRadio;
	public RadioButton thirdOvalRadio;
	public RadioButton thirdReactRadio;
	public RadioButton thirdSolidRadio;
	public RadioButton thirdPlaneRadio;
	public SeekBar notchSideSeekBar;
	public SeekBar notchHeightSeekBar;
	public SeekBar thirdFarSeekBar;
	public SeekBar thirdSizeSeekBar;
	public TextView notchSideLabel;
	public TextView notchHeightLabel;
	public TextView thirdFarLabel;
	public TextView thirdSizeLabel;
	public LinearLayout notchSettings;
	/**
	 * Seek bar progress values; a value of 0 is shown with the auto-detect label instead of a
	 * number.
	 */
	public int notchSide;
	public int notchHeight;
	/**
	 * -1 left, 0 center, 1 right, AUTO_VALUE auto; loadSettings defaults to 5, the same auto code.
	 */
	public int notchPosition;
	public int thirdSize;
	public int thirdFar;
	// 0 = oval, 1 = react, 2 = solid, 3 = plane
	public int thirdShape;
	/**
	 * False while refreshUi sets the widgets, so callbacks fired by setChecked are ignored instead
	 * of being written back to preferences.
	 */
	public boolean uiReady;
	/**
	 * Set once from the launching intent in onCreate and never cleared; it picks which settings
	 * panel is shown and which event names onResume and onPause report.
	 */
	public boolean thirdMode;
	//
	// Public methods
	//
	public static int getStatusBarHeight(Context context) {
		// Looks up the platform dimension by name; if it is absent, uses 24dp rounded up, e.g.
		// density 2.75 gives ceil(66.0) = 66 px. A looked-up size of 0 also falls back to 24dp.
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		} else {
			result = (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
		}
		return result == 0 ? dpToPx(context, 24) : result;
	}

	public static int dpToPx(Context context, int dp) {
		// The cast truncates, e.g. 40dp at density 2.625 is 105.0, giving 105 px, and 24dp at
		// density 1.5 gives 36.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	//
	// Overridden methods
	//
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("third")) thirdMode = true;
		// Lets the layout extend behind the system bars; the insets are then delivered to the
		// NotchTask listener set on the container.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.sa_notch);
		RelativeLayout container = (RelativeLayout)findViewById(R.id.container);
		ViewCompat.setOnApplyWindowInsetsListener(container, new NotchTask(5, this));
		notchSettings = (LinearLayout)findViewById(R.id.size_notch_settings);
		LinearLayout thirdSettings = (LinearLayout)findViewById(R.id.size_third_settings);
		// In third mode only the third panel is visible; otherwise the layout's own visibility
		// applies.
		if (thirdMode) {
			thirdSettings.setVisibility(View.VISIBLE);
			notchSettings.setVisibility(View.GONE);
		}
		notchLeftRadio = (RadioButton)findViewById(R.id.notch_position_left);
		notchAutoRadio = (RadioButton)findViewById(R.id.notch_position_auto);
		notchCenterRadio = (RadioButton)findViewById(R.id.notch_position_center);
		notchRightRadio = (RadioButton)findViewById(R.id.notch_position_right);
		notchSideSeekBar = (SeekBar)findViewById(R.id.notchSideSeekBar);
		notchHeightSeekBar = (SeekBar)findViewById(R.id.notchHeightSeekBar);
		thirdSizeSeekBar = (SeekBar)findViewById(R.id.thirdSizeSeekBar);
		thirdFarSeekBar = (SeekBar)findViewById(R.id.thirdFarSeekBar);
		thirdOvalRadio = (RadioButton)findViewById(R.id.third_shape_oval);
		thirdReactRadio = (RadioButton)findViewById(R.id.third_shape_react);
		thirdSolidRadio = (RadioButton)findViewById(R.id.third_shape_solid);
		thirdPlaneRadio = (RadioButton)findViewById(R.id.third_shape_plane);
		// All eight radios and four seek bars share this activity as their listener, so each field
		// must be assigned before any callback can fire.
		thirdOvalRadio.setOnCheckedChangeListener(this);
		thirdReactRadio.setOnCheckedChangeListener(this);
		thirdSolidRadio.setOnCheckedChangeListener(this);
		thirdPlaneRadio.setOnCheckedChangeListener(this);
		notchLeftRadio.setOnCheckedChangeListener(this);
		notchAutoRadio.setOnCheckedChangeListener(this);
		notchCenterRadio.setOnCheckedChangeListener(this);
		notchRightRadio.setOnCheckedChangeListener(this);
		notchSideSeekBar.setOnSeekBarChangeListener(this);
		notchHeightSeekBar.setOnSeekBarChangeListener(this);
		thirdSizeSeekBar.setOnSeekBarChangeListener(this);
		thirdFarSeekBar.setOnSeekBarChangeListener(this);
		notchHeightLabel = (TextView)findViewById(R.id.notch_height);
		notchSideLabel = (TextView)findViewById(R.id.notch_side);
		thirdSizeLabel = (TextView)findViewById(R.id.third_size);
		thirdFarLabel = (TextView)findViewById(R.id.third_far);
		Button ok = (Button)findViewById(R.id.ok);
		Button notnow = (Button)findViewById(R.id.not_now);
		// Both buttons use the same listener class, told apart by the 0 and 1 argument.
		ok.setOnClickListener(new NotchDetectClickListener(this, 0));
		notnow.setOnClickListener(new NotchDetectClickListener(this, 1));
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Reloading on every resume brings back any values changed elsewhere while the screen was
		// paused.
		loadSettings();
		App.instance.recordSettingsChange(thirdMode ? "adjustThird" : "adjust");
	}

	@Override
	public final void onPause() {
		// Reported before super.onPause and paired with the event sent from onResume.
		App.instance.recordSettingsChange(thirdMode ? "notadjustThird" : "notadjust");
		super.onPause();
	}
	// 
	// OnCheckedChangeListener implementation
	// 
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.getTag().toString();
		final Integer newVal;
		// Only the newly checked button acts; the sibling being unchecked arrives with isChecked
		// false and is skipped, so one tap writes one value. Notch radios store under
		// notch_position and shape radios under back3rd, e.g. tapping the right radio stores 1.
		if (isChecked && uiReady) {
			if (buttonView == notchAutoRadio) {
				newVal = AUTO_VALUE;
				notchPosition = newVal;
				saveIntPref("notch_position", newVal);
			} else if (buttonView == notchLeftRadio) {
				newVal = -1;
				notchPosition = newVal;
				saveIntPref("notch_position", newVal);
			} else if (buttonView == notchCenterRadio) {
				newVal = 0;
				notchPosition = newVal;
				saveIntPref("notch_position", newVal);
			} else if (buttonView == notchRightRadio) {
				newVal = 1;
				notchPosition = newVal;
				saveIntPref("notch_position", newVal);
			} else if (buttonView == thirdOvalRadio) {
				newVal = 0;
				thirdShape = newVal;
				saveIntPref("back3rd", newVal);
			} else if (buttonView == thirdReactRadio) {
				newVal = 1;
				thirdShape = newVal;
				saveIntPref("back3rd", newVal);
			} else if (buttonView == thirdSolidRadio) {
				newVal = 2;
				thirdShape = newVal;
				saveIntPref("back3rd", newVal);
			} else if (buttonView == thirdPlaneRadio) {
				newVal = 3;
				thirdShape = newVal;
				saveIntPref("back3rd", newVal);
			}
		}
	}
	// 
	// OnSeekBarChangeListener implementation
	// 
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Values are saved only when the finger lifts, not on each progress tick, so a drag writes
	 * once. Each bar stores its progress as an int under the key from its tag, and as progress
	 * divided by density under that key plus "_dp". A bar that matches none of the four fields is
	 * ignored.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (uiReady) {
			final String key;
			final Integer newVal;
			String label;
			if (seekBar == notchSideSeekBar) {
				key = seekBar.getTag().toString();
				newVal = seekBar.getProgress();
				// A progress of 0 is labelled as auto-detect rather than shown as a number.
				label = getString(R.string.notch_side) + " : " + ((seekBar.getProgress() == 0) ? getString(R.string.auto_detect) : ("" + seekBar.getProgress()));
				notchSideLabel.setText(label);
				notchSide = seekBar.getProgress();
				saveIntPref(key, newVal);
				saveFloatPref(key, pxToDp(notchSide));
			} else if (seekBar == notchHeightSeekBar) {
				key = seekBar.getTag().toString();
				newVal = seekBar.getProgress();
				notchHeight = seekBar.getProgress();
				label = getString(R.string.notch_height) + " : " + ((notchHeight == 0) ? getString(R.string.auto_detect) : ("" + notchHeight));
				notchHeightLabel.setText(label);
				saveIntPref(key, newVal);
				saveFloatPref(key, pxToDp(notchHeight));
			} else if (seekBar == thirdFarSeekBar) {
				key = seekBar.getTag().toString();
				newVal = seekBar.getProgress();
				thirdFar = seekBar.getProgress();
				label = getString(R.string.third_far) + " : " + ((thirdFar == 0) ? getString(R.string.auto_detect) : ("" + thirdFar));
				thirdFarLabel.setText(label);
				saveIntPref(key, newVal);
				saveFloatPref(key, pxToDp(thirdFar));
			} else if (seekBar == thirdSizeSeekBar) {
				key = seekBar.getTag().toString();
				newVal = seekBar.getProgress();
				thirdSize = seekBar.getProgress();
				label = getString(R.string.third_size) + " : " + ((thirdSize == 0) ? getString(R.string.auto_detect) : ("" + thirdSize));
				thirdSizeLabel.setText(label);
				saveIntPref(key, newVal);
				saveFloatPref(key, pxToDp(thirdSize));
			}
		}
	}
	// 
	// View handlers
	// 
	public void seekbarAdjust(View view) {
		// Step buttons carry the target seek bar's id name in their tag, with suffix _A to add one
		// or _M to subtract one; a tag with neither suffix is also treated as a decrement. The id
		// is resolved by name at runtime, so the tag must match a view id in this layout.
		String seekbarId = view.getTag().toString();
		boolean increment = false;
		if (seekbarId.endsWith("_A")) {
			increment = true;
			seekbarId = seekbarId.replace("_A", "");
		} else if (seekbarId.endsWith("_M")) {
			seekbarId = seekbarId.replace("_M", "");
		}
		final SeekBar seekBar = (SeekBar)findViewById(getResources().getIdentifier(seekbarId, "id", getPackageName()));
		int progress = seekBar.getProgress();
		if (increment) {
			// SeekBar clamps to its range, so stepping below 0 or above the max leaves the
			// progress unchanged, but the value is still saved.
			seekBar.setProgress(progress + 1);
		} else {
			seekBar.setProgress(progress - 1);
		}
		// onStopTrackingTouch is not called when the progress
		// is changed programmatically, so save the value here
		onStopTrackingTouch(seekBar);
	}
	//
	// Settings helpers
	//
	@SuppressWarnings("deprecation")
	public final void loadSettings() {
		// When nothing is stored, the notch values default to 16, 8 and auto.
		notchSide = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("touchSide", 16);
		notchHeight = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("touchHeight", 8);
		notchPosition = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("notch_position", 5);
		int statusBarHeight = getStatusBarHeight(this);
		boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("samsung");
		boolean isPixel = Build.MANUFACTURER.equalsIgnoreCase("pixel");
		boolean isGoogle = Build.MANUFACTURER.equalsIgnoreCase("google");
		boolean isXiaomi = Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
		int defaultShape = 0;
		// Generic defaults are a 48dp size and a distance of size plus status bar, e.g. 96 and 144
		// px at density 2.0 with a 48 px bar.
		int defaultSize = dpToPx(this, 48);
		int defaultFar = defaultSize + statusBarHeight;
		if (isSamsung) {
			// On API 35 and above, Samsung keeps shape 0 and uses 59dp plus a 3dp gap; the three
			// older branches all give shape 1 with 40dp.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				defaultSize = dpToPx(this, 59);
				defaultFar = dpToPx(this, 3) + (statusBarHeight + defaultSize);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				defaultShape = 1;
				defaultSize = dpToPx(this, 40);
				defaultFar = defaultSize + statusBarHeight;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				defaultShape = 1;
				defaultSize = dpToPx(this, 40);
				defaultFar = defaultSize + statusBarHeight;
			} else {
				defaultShape = 1;
				defaultSize = dpToPx(this, 40);
				defaultFar = defaultSize + statusBarHeight;
			}
		} else if (isPixel || isGoogle) {
			defaultShape = 2;
			defaultSize = dpToPx(this, 40);
			defaultFar = statusBarHeight + defaultSize;
		} else {
			if (isXiaomi) {
				defaultSize = dpToPx(this, 24);
				defaultFar = statusBarHeight + defaultSize;
			}
			// Every other maker gets shape 3; Xiaomi also shrinks the size to 24dp, while other
			// makers keep the 48dp defaults.
			defaultShape = 3;
		}
		// The computed defaults apply only when a key is absent; a stored value, even 0, takes
		// precedence.
		thirdSize = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("size3rd", defaultSize);
		thirdFar = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("bottom3rd", defaultFar);
		thirdShape = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("back3rd", defaultShape);
		refreshUi();
	}

	/**
	 * Must run after onCreate has found the views; loadSettings calls it with freshly read fields.
	 */
	@SuppressWarnings("deprecation")
	public final void refreshUi() {
		uiReady = false;
		// Each group ends with exactly one radio checked only if the stored code is a known value;
		// an unknown code leaves every radio in that group unchecked.
		notchLeftRadio.setChecked(notchPosition == -1);
		notchCenterRadio.setChecked(notchPosition == 0);
		notchRightRadio.setChecked(notchPosition == 1);
		notchAutoRadio.setChecked(notchPosition == AUTO_VALUE);
		thirdOvalRadio.setChecked(thirdShape == 0);
		thirdReactRadio.setChecked(thirdShape == 1);
		thirdSolidRadio.setChecked(thirdShape == 2);
		thirdPlaneRadio.setChecked(thirdShape == 3);
		String label;
		label = getString(R.string.notch_side) + " : " + ((notchSide == 0) ? getString(R.string.auto_detect) : ("" + notchSide));
		notchSideLabel.setText(label);
		notchSideSeekBar.setProgress(notchSide);
		label = getString(R.string.notch_height) + " : " + ((notchHeight == 0) ? getString(R.string.auto_detect) : ("" + notchHeight));
		notchHeightLabel.setText(label);
		label = getString(R.string.third_far) + " : " + ((thirdFar == 0) ? getString(R.string.auto_detect) : ("" + thirdFar));
		thirdFarLabel.setText(label);
		label = getString(R.string.third_size) + " : " + ((thirdSize == 0) ? getString(R.string.auto_detect) : ("" + thirdSize));
		thirdSizeLabel.setText(label);
		notchHeightSeekBar.setProgress(notchHeight);
		thirdFarSeekBar.setProgress(thirdFar);
		thirdSizeSeekBar.setProgress(thirdSize);
		// Re-enabled last so that later edits by the user are saved.
		uiReady = true;
	}

	/**
	 * apply writes asynchronously, and App is notified after each write, so saving an int and a
	 * float notifies twice.
	 */
	@SuppressWarnings("deprecation")
	public final void saveIntPref(String key, Integer val) {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(key, val).apply();
		App.instance.markSettingsChanged();
	}

	@SuppressWarnings("deprecation")
	public final void saveFloatPref(String key, Float val) {
		// The suffix keeps the dp copy separate from the int stored under the same base key.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putFloat(key + "_dp", val).apply();
		App.instance.markSettingsChanged();
	}

	public final float pxToDp(int px) {
		// The result is not rounded, e.g. 105 px at density 2.625 gives 40.0 dp.
		return px / getResources().getDisplayMetrics().density;
	}
}
