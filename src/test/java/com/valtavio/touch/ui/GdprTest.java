/*
 * Starts the Gdpr activity in each of its three modes and checks its buttons. A boolean intent
 * extra picks the mode: the accessibility disclosure, the star rating prompt, or, with no extra,
 * the data declaration with its policy link. Clicks that finish the screen leave that activity
 * unusable, so each scenario after such a click starts a fresh one.
 */
package com.valtavio.touch.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valtavio.touch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gdpr in its three modes: accessibility disclosure, rating, data declaration. */
@RunWith(RobolectricTestRunner.class)
public class GdprTest {
    /**
     * Puts true under the given key, or puts nothing when the key is null, which gives the
     * declaration mode. setup() then runs the full lifecycle, so the views exist before any click.
     */
    private static Gdpr start(String extra) {
        Intent intent = new Intent();
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        return Robolectric.buildActivity(Gdpr.class, intent).setup().get();
    }

    @Test
    public void accessibilityAgreeOpensSettingsAndNotNowCloses() {
        Gdpr gdpr = start("accessibility");
        assertEquals(View.VISIBLE, gdpr.findViewById(R.id.bootcamp).getVisibility());
        assertEquals(gdpr.getString(R.string.agree), ((TextView) gdpr.findViewById(R.id.ok)).getText().toString());
        gdpr.findViewById(R.id.ok).performClick();
        // getNextStartedActivity takes the intents this activity recorded, so this reads the one
        // the OK click started.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(gdpr).getNextStartedActivity().getAction());
        assertTrue(gdpr.isFinishing());

        // The first activity is already finishing, so not now is tested on a new one.
        gdpr = start("accessibility");
        gdpr.findViewById(R.id.not_now).performClick();
        assertNull(shadowOf(gdpr).getNextStartedActivity());
        assertTrue(gdpr.isFinishing());
    }

    @Test
    public void ratingShowsTipAndOkActsOnIt() {
        Gdpr gdpr = start("rate");
        ViewGroup inner = gdpr.findViewById(R.id.innerlayout);
        RatingBar bar = null;
        TextView tip = null;
        // The tip is taken as the child right after the RatingBar. If the tip moves in the layout,
        // this cast breaks.
        for (int i = 0; i < inner.getChildCount(); i++) {
            if (inner.getChildAt(i) instanceof RatingBar) {
                bar = (RatingBar) inner.getChildAt(i);
                tip = (TextView) inner.getChildAt(i + 1);
            }
        }
        // OK without stars asks for them and keeps the screen.
        gdpr.findViewById(R.id.ok).performClick();
        assertEquals(gdpr.getString(R.string.rate_pick_stars), ShadowToast.getTextOfLatestToast());
        assertFalse(gdpr.isFinishing());

        // setRating fires the bar's change listener, which must copy the stars into ratingValue
        // and swap the tip: 2 stars give the low tip and 5 stars give the high one.
        bar.setRating(2);
        assertEquals(2, gdpr.ratingValue);
        assertEquals(gdpr.getString(R.string.rate_tip_low), tip.getText().toString());
        bar.setRating(5);
        assertEquals(gdpr.getString(R.string.rate_tip_high), tip.getText().toString());
        gdpr.findViewById(R.id.ok).performClick();
        // At 5 stars, OK starts an ACTION_VIEW intent whose data names the app package, stores
        // user_rated and finishes.
        Intent store = shadowOf(gdpr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("com.valtavio.touch"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(gdpr).getBoolean("user_rated", false));
        assertTrue(gdpr.isFinishing());

        // A low rating is recorded without the store page.
        gdpr = start("rate");
        // ratingValue is set directly, skipping the bar, so only the OK handler decides. At 3,
        // nothing is started, yet the screen still closes.
        gdpr.ratingValue = 3;
        gdpr.findViewById(R.id.ok).performClick();
        assertNull(shadowOf(gdpr).getNextStartedActivity());
        assertTrue(gdpr.isFinishing());
    }

    @Test
    public void declarationLinksThePolicyAndOkCloses() {
        Gdpr gdpr = start(null);
        assertEquals(View.GONE, gdpr.findViewById(R.id.not_now).getVisibility());
        TextView iagree = gdpr.findViewById(R.id.iagr);
        assertEquals(View.VISIBLE, iagree.getVisibility());
        Spanned text = (Spanned) iagree.getText();
        // Exactly one clickable span is expected, covering just the policy string inside the agree
        // text.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(gdpr.getString(R.string.policy),
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Calling the span's onClick acts as a tap on the link, which must start an ACTION_VIEW
        // intent.
        spans[0].onClick(iagree);
        assertEquals(Intent.ACTION_VIEW, shadowOf(gdpr).getNextStartedActivity().getAction());

        gdpr.findViewById(R.id.ok).performClick();
        assertTrue(gdpr.isFinishing());
    }
}
