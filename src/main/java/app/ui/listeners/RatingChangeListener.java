package app.ui.listeners;

import android.app.Activity;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valtavio.touch.R;
import com.valtavio.touch.ui.Gdpr;
import com.valtavio.touch.ui.Sa;

/**
 * Rating bar of the rating prompt: stores the stars in the screen's ratingValue (kind 0 Gdpr,
 * kind 1 Sa) and shows the matching tip.
 */
public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final Activity activity;
    public final TextView tipsView;
    public final int kind;

    public RatingChangeListener(Activity activity, TextView tipsView, int kind) {
        this.activity = activity;
        this.tipsView = tipsView;
        this.kind = kind;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        int stars = (int) rating;
        switch (this.kind) {
            case 0:
                ((Gdpr) activity).ratingValue = stars;
                break;
            default:
                ((Sa) activity).ratingValue = stars;
                break;
        }
        // Zero stars clears the tip; four and five stars lead to the store page on OK.
        if (stars < 1) {
            tipsView.setText("");
        } else if (stars < 4) {
            tipsView.setText(activity.getString(R.string.rate_tip_low));
        } else {
            tipsView.setText(activity.getString(R.string.rate_tip_high));
        }
    }
}
