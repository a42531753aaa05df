/*
 * Runs one of two actions chosen by constructor. Kind 0 sets the notification interruption filter
 * to the stored value, and kind 1 sends a next or previous media key through an AudioManager.
 * target holds the manager that each kind casts to.
 */
package device;

import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

public final class NotificationMediaTask implements Runnable {
    public final int kind;
    /**
     * For kind 0 an interruption filter; for kind 1 an action code compared with 15.
     */
    public final int value;
    public final Object target;

    public NotificationMediaTask(NotificationManager notificationManager, int filter) {
        this.kind = 0;
        this.target = notificationManager;
        this.value = filter;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    ((NotificationManager) this.target).setInterruptionFilter(this.value);
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                // Skips to the next track for value 15, otherwise to the previous one.
                int keyCode = this.value == 15 ? KeyEvent.KEYCODE_MEDIA_NEXT : KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                long uptimeMillis = SystemClock.uptimeMillis();
                AudioManager audioManager = (AudioManager) this.target;
                audioManager.dispatchMediaKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_DOWN, keyCode, 0));
                // The release is stamped 50 ms after the down time, so the pair forms one short
                // press; unlike kind 0, exceptions here are not caught.
                audioManager.dispatchMediaKeyEvent(new KeyEvent(uptimeMillis, 50 + uptimeMillis, KeyEvent.ACTION_UP, keyCode, 0));
                return;
        }
    }

    public NotificationMediaTask(int actionCode, AudioManager audioManager) {
        this.kind = 1;
        this.value = actionCode;
        this.target = audioManager;
    }
}
