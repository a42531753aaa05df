package app.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

/**
 * Kind 0 sets the interruption filter, 1 sets auto-rotate, and any other value sends a track-skip
 * key. The two-argument constructor always picks the skip.
 */
public final class SettingsUpdater implements Runnable {

  public final int kind;
  public final int value;
  public final Object target;

  public SettingsUpdater(int value, AudioManager audioManager) {
    this.kind = 2;
    this.value = value;
    this.target = audioManager;
  }

  public SettingsUpdater(Object target, int value, int kind) {
    this.kind = kind;
    this.target = target;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        {
          NotificationManager notificationManager = (NotificationManager) this.target;
          try {
            // Failures are swallowed, so the caller never learns whether the filter changed.
            notificationManager.setInterruptionFilter(this.value);
          } catch (Exception e) {
          }
          return;
        }
      case 1:
        {
          Context context = (Context) this.target;
          try {
            // Without permission to write system settings this throws, and the rotation setting
            // stays as it was.
            Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                this.value);
          } catch (Exception e2) {
          }
          return;
        }
      default:
        {
          AudioManager audioManager = (AudioManager) this.target;
          // Only a value of 15 skips forward, and every other value skips back.
          int direction = this.value;
          int keyCode =
              direction == 15 ? KeyEvent.KEYCODE_MEDIA_NEXT : KeyEvent.KEYCODE_MEDIA_PREVIOUS;
          long now = SystemClock.uptimeMillis();
          KeyEvent downEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
          audioManager.dispatchMediaKeyEvent(downEvent);
          // The up event is stamped 50 ms after the down, forming one press.
          KeyEvent upEvent = new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0);
          audioManager.dispatchMediaKeyEvent(upEvent);
        }
    }
  }
}
