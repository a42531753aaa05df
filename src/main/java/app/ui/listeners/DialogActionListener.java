package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.valtavio.touch.R;
import com.valtavio.touch.ui.Gdpr;

/**
 * Buttons of Gdpr: kind 0 / 1 are the accessibility disclosure's "not now" / agree, kind 2 / 3 the
 * rating's OK / "not now", kind 4 the data declaration's OK.
 */
public final class DialogActionListener implements View.OnClickListener {
    public final Gdpr gdpr;
    public final int kind;

    public DialogActionListener(Gdpr gdpr, int kind) {
        this.gdpr = gdpr;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1:
                // Agree leads to the system accessibility settings, where the service is switched on.
                try {
                    gdpr.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                } catch (Exception ignored) {
                }
                gdpr.finish();
                break;
            case 2:
                // OK needs a star rating first; four or five stars open the store page.
                if (gdpr.ratingValue < 1) {
                    Toast.makeText(gdpr, gdpr.getString(R.string.rate_pick_stars), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (gdpr.ratingValue >= 4) {
                    try {
                        gdpr.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.valtavio.touch")));
                    } catch (Exception ignored) {
                    }
                }
                PreferenceManager.getDefaultSharedPreferences(gdpr.getApplicationContext()).edit().putBoolean("user_rated", true).apply();
                gdpr.finish();
                break;
            default:
                // "Not now" (0, 3) and the declaration's OK (4) just close the screen.
                gdpr.finish();
                break;
        }
    }
}
