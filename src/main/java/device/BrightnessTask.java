/*
 * Writes the system screen brightness when the app is allowed to change system settings.
 */
package device;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public final class BrightnessTask implements Runnable {
    /**
     * Level written when the current brightness already equals targetValue.
     */
    public final int fallbackValue;
    public final Context context;
    public final int targetValue;

    public BrightnessTask(Context context, int targetValue, int fallbackValue) {
        this.context = context;
        this.targetValue = targetValue;
        this.fallbackValue = fallbackValue;
    }

    // Switches to manual brightness and toggles between the target and fallback levels.
    @Override
    public final void run() {
        Context context = this.context;
        // Any exception from the settings calls is swallowed, keeping whatever was written before
        // it.
        try {
            // Without write-settings permission the task returns and changes nothing.
            if (!Settings.System.canWrite(context)) {
                return;
            }
            ContentResolver contentResolver = context.getContentResolver();
            // With automatic brightness the value set below would not hold.
            Settings.System.putInt(contentResolver, "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // A missing setting reads as -1, so the target is written unless it is -1 itself.
            // Example: target 255, fallback 30: brightness 255 becomes 30, any other level becomes
            // 255.
            int current = Settings.System.getInt(contentResolver, "screen_brightness", -1);
            int newValue = this.targetValue;
            if (current == newValue) {
                newValue = this.fallbackValue;
            }
            Settings.System.putInt(contentResolver, "screen_brightness", newValue);
        } catch (Exception unused) {
        }
    }
}
