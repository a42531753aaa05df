package app.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Toggles screen brightness between two fixed levels.
 */
public final class BrightnessToggle implements Runnable {

  public final Context context;
  public final int firstLevel;
  public final int secondLevel;

  public BrightnessToggle(Context context, int firstLevel, int secondLevel) {
    this.context = context;
    this.firstLevel = firstLevel;
    this.secondLevel = secondLevel;
  }

  @Override
  public final void run() {
    Context context = this.context;
    try {
      ContentResolver contentResolver = context.getContentResolver();
      // Switch to manual brightness, then toggle between the two levels
      Settings.System.putInt(
          contentResolver,
          Settings.System.SCREEN_BRIGHTNESS_MODE,
          Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
      // A missing setting reads as -1, which matches firstLevel only if it is -1, so firstLevel is
      // usually written. Any error is swallowed.
      int current =
          Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1);
      int firstLevel = this.firstLevel;
      int newLevel = current == firstLevel ? this.secondLevel : firstLevel;
      Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, newLevel);
    } catch (Exception e) {
    }
  }
}
