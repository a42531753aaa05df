package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.valtavio.touch.R;
import com.valtavio.touch.ui.Sa;

/**
 * Buttons of Sa's rating prompt: kind 0 is OK, kind 1 is "not now".
 */
public final class AdsDialogClickListener implements View.OnClickListener {
    public final Sa sa;
    public final int kind;

    public AdsDialogClickListener(Sa sa, int kind) {
        this.sa = sa;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // OK needs a star rating first; four or five stars open the store page.
                if (sa.ratingValue < 1) {
                    Toast.makeText(sa, sa.getString(R.string.rate_pick_stars), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sa.ratingValue >= 4) {
                    try {
                        sa.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.valtavio.touch")));
                    } catch (Exception ignored) {
                    }
                }
                PreferenceManager.getDefaultSharedPreferences(sa.getApplicationContext()).edit().putBoolean("user_rated", true).apply();
                sa.isRated = true;
                sa.findViewById(R.id.ads_dialog_stub).setVisibility(View.GONE);
                break;
            default:
                // "Not now" only closes the prompt; it comes back on a later start.
                sa.findViewById(R.id.ads_dialog_stub).setVisibility(View.GONE);
                break;
        }
    }
}
