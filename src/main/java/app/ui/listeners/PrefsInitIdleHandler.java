package app.ui.listeners;

import android.content.SharedPreferences;
import android.os.MessageQueue;
import android.preference.PreferenceManager;

import com.valtavio.touch.R;
import com.valtavio.touch.ui.Sa;

/**
 * Loads Sa's settings once the main looper is idle after onResume: premium state, the five gesture
 * actions with their button labels and the lock switch, then refreshes the screen.
 */
public final class PrefsInitIdleHandler implements MessageQueue.IdleHandler {
    public final Sa sa;

    public PrefsInitIdleHandler(Sa sa) {
        this.sa = sa;
    }

    @Override
    public final boolean queueIdle() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sa.getApplicationContext());
        sa.isPremium = prefs.getBoolean("premium", false);
        // Lifetime buyers have no subscription to manage.
        sa.isSubscriptionHidden = prefs.getBoolean("isLifetime", false);
        // The alert card leads to the accessibility setup, so it is hidden once the service runs.
        sa.isAlertHidden = sa.isAccessibilityServiceEnabled(true);
        sa.singleTapAction = prefs.getInt("activities_single", Sa.ACTION_NONE);
        sa.longPressAction = prefs.getInt("activities_long", Sa.ACTION_NONE);
        sa.doubleTapAction = prefs.getInt("activities_double", Sa.ACTION_NONE);
        sa.swipeRightAction = prefs.getInt("activities_right", Sa.ACTION_NONE);
        sa.swipeLeftAction = prefs.getInt("activities_left", Sa.ACTION_NONE);
        sa.bindActivityLabel(sa.singleButton, sa.getString(R.string.activities_single), sa.singleTapAction);
        sa.bindActivityLabel(sa.longButton, sa.getString(R.string.activities_long), sa.longPressAction);
        sa.bindActivityLabel(sa.doubleButton, sa.getString(R.string.activities_double), sa.doubleTapAction);
        sa.bindActivityLabel(sa.rightButton, sa.getString(R.string.activities_right), sa.swipeRightAction);
        sa.bindActivityLabel(sa.leftButton, sa.getString(R.string.activities_left), sa.swipeLeftAction);
        // The switch saves only while prefsLoaded is true, so loading its state writes nothing.
        sa.prefsLoaded = false;
        sa.lockSwitch.setChecked(prefs.getBoolean("is3rd", false));
        sa.prefsLoaded = true;
        sa.refreshViews();
        // false removes the handler, so this runs once per resume.
        return false;
    }
}
