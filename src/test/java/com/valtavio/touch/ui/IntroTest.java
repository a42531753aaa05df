/*
 * Steps the Intro pager from the first of its five pages to the last with the next button. After
 * each step it checks that the pager index, the stored currentPage and the indicator dots agree.
 * It then checks that only the last page shows and loads the video, and that next on that page
 * finishes the activity.
 */
package com.valtavio.touch.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.valtavio.touch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding pager: next, indicators, page texts and the video on the last page. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /**
     * Compares ConstantState objects rather than drawables. getDrawable gives a new Drawable on
     * each call, but drawables from one resource share a ConstantState, so assertSame tells which
     * resource backs each dot.
     */
    private static void assertIndicators(Intro intro, int selected) {
        Drawable.ConstantState on = intro.getDrawable(R.drawable.indicator_selected).getConstantState();
        Drawable.ConstantState off = intro.getDrawable(R.drawable.indicator_unselected).getConstantState();
        for (int i = 0; i < intro.indicators.length; i++) {
            assertSame(i == selected ? on : off, intro.indicators[i].getBackground().getConstantState());
        }
    }

    @Test
    public void nextMovesThePagerAndTheIndicatorsFollow() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Runs posted main-looper work so the first page is in place before section_label is
        // looked up.
        ShadowLooper.idleMainLooper();
        assertEquals(5, intro.pagerAdapter.getCount());
        assertEquals(0, intro.pager.getCurrentItem());
        assertIndicators(intro, 0);
        String[] titles = intro.getResources().getStringArray(R.array.intro_titles);
        assertEquals(titles[0], ((TextView) intro.pager.findViewById(R.id.section_label)).getText().toString());

        for (int page = 1; page <= 4; page++) {
            intro.nextButton.performClick();
            // Idles after every click so page-change work has run before the index and dots are
            // read.
            ShadowLooper.idleMainLooper();
            assertEquals(page, intro.pager.getCurrentItem());
            assertEquals(page, intro.currentPage);
            assertIndicators(intro, page);
        }
        // The last page shows and loads the intro video; leaving it stops the video.
        ShadowVideoView video = shadowOf(intro.video);
        assertEquals(View.VISIBLE, intro.video.getVisibility());
        // Only the ending of the video URI is compared, so the part before the last slash is left
        // unchecked.
        assertTrue(video.getVideoURIString().endsWith("/2131755010"));
        // Going back to page 3 must hide and pause the video. Returning to page 4 puts the pager
        // on the last page so the final next click ends the intro.
        intro.pager.setCurrentItem(3);
        assertEquals(View.GONE, intro.video.getVisibility());
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        intro.pager.setCurrentItem(4);

        assertFalse(intro.isFinishing());
        intro.nextButton.performClick();
        assertTrue(intro.isFinishing());
    }
}
