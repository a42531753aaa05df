/*
 * Window-insets listener that pads its view by the selected system insets and consumes them, so
 * child views receive no further insets. For kind 5 it also runs a one-time display-cutout
 * measurement for the SaNotch activity in its payload. The measurement stores the cutout's
 * position and size in default SharedPreferences, marks app settings as changed and reloads the
 * activity's settings. The flag "screenValueSeteee" records that the measurement has run, so later
 * inset passes only apply padding. The same kind/payload pair is reused by ContentInputConnection,
 * which reads the payload as a ContentReceiver.
 */
package app.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.valtavio.touch.app.App;
import com.valtavio.touch.ui.SaNotch;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

public final class NotchTask implements OnApplyWindowInsetsListener {
  /**
   * Selects the behaviour; only kind 5 triggers the cutout measurement here.
   */
  public final int kind;
  /**
   * Its type depends on kind: an SaNotch for kind 5, a ContentReceiver when used by
   * ContentInputConnection.
   */
  public final Object payload;

  public NotchTask(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
    // These insets become the padding at the end, whatever the kind.
    Insets insets = windowInsets.getInsets(647);
    // Kind 5 is SaNotch's listener: its payload is the SaNotch activity, and it measures the cutout.
    if (kind == 5) {
    SaNotch activity = (SaNotch) this.payload;


    // The measurement is skipped when the activity is in third mode or has already recorded a
    // result.
    if (!activity.thirdMode && !PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("screenValueSeteee", false)) {
      // The first- and second-mode flags only decide below whether a centred notch also sets
      // placing to 5.
      boolean firstModeValueSet = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("screenValueSet", false);
      boolean secondModeValueSet = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("screenValueSetee", false);
      boolean thirdModeValueSet = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("screenValueSeteee", false);

      if (!thirdModeValueSet) {

        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        DisplayCutout displayCutout = null;
        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Falls back to DisplayManager's default display when the window manager has no default
        // display.
        if (display == null) {
          DisplayManager displayManager = (DisplayManager)activity.getSystemService(Context.DISPLAY_SERVICE);
          display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }
        if (display != null) {
          // Display.getCutout needs API 29; any failure falls back to the decor view's root
          // insets.
          try {
            displayCutout = display.getCutout();
          } catch (Throwable t) {
            if (activity.getWindow() != null && activity.getWindow().getDecorView() != null &&
                    activity.getWindow().getDecorView().getRootWindowInsets() != null) {
              displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            }
          }
        }
        // Root insets are also tried when the display returned no cutout.
        if (displayCutout == null && activity.getWindow() != null && activity.getWindow().getDecorView() != null && activity.getWindow().getDecorView().getRootWindowInsets() != null) {
          displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        }
        if (displayCutout != null) {
          List<Rect> boundingRects = displayCutout.getBoundingRects();
          // A cutout with no bounding rects writes no notch keys, not even isnotch=false, but the
          // run is still marked done.
          if (boundingRects != null && !boundingRects.isEmpty()) {
            int width;

            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putBoolean("isnotch", true).apply();
            width = activity.getResources().getDisplayMetrics().widthPixels;
            // All rects write the same keys, so with several cutouts the last rect's values
            // remain.
            for (Rect rect : boundingRects) {
              preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
              editor = preferences.edit();
              editor.putInt("notchTop", rect.top);
              editor.putInt("notchLeft", rect.left);
              editor.putInt("notchBottom", rect.bottom);
              editor.putInt("notchwidth", rect.width());
              editor.putInt("notchhight", rect.height());
              editor.putFloat("notchTop_dp", activity.pxToDp(rect.top));
              editor.putFloat("notchLeft_dp", activity.pxToDp(rect.left));
              editor.putFloat("notchBottom_dp", activity.pxToDp(rect.bottom));
              editor.putFloat("notchwidth_dp", activity.pxToDp(rect.width()));
              editor.putFloat("notchhight_dp", activity.pxToDp(rect.height()));

              // With integer division and width 1080, left above 540+180=720 gives position 1,
              // left below 270 gives -1, and anything between gives 0 (centre).
              if (rect.left > width / 2 + width / 6) {
                editor.putInt("notch_position", 1);
              } else if (rect.left < width / 4) {
                editor.putInt("notch_position", -1);
              } else {
                editor.putInt("notch_position", 0);
                if (!firstModeValueSet && !secondModeValueSet) {
                  editor.putInt("placing", 5);
                }

                // Only a centred notch sets size to 1; side notches leave it unchanged.
                editor.putInt("size", 1);
              }

              editor.apply();
            }
          }
        } else {
          PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putBoolean("isnotch", false).apply();
        }
        // This runs whether or not a cutout was found, so settings reload after every measurement.
        App.instance.markSettingsChanged();

        // Setting this flag makes the check at the top skip the measurement on later inset passes.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putBoolean("screenValueSeteee", true).apply();
        activity.loadSettings();
      }
    }
    }



    view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
    // Returning CONSUMED stops the insets from reaching child views, since this view already
    // applied them as padding.
    return WindowInsetsCompat.CONSUMED;
  }
}
