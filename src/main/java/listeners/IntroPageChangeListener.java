/*
 * Each selection copies the position into Intro's currentPage, which the next button reads, and
 * repaints every indicator. Position 4 loads the raw intro resource into the video view; any other
 * position hides a visible video after pausing it and clearing its source. The scroll callbacks do
 * nothing.
 */
package listeners;

import android.media.AudioManager;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valtavio.touch.R;
import com.valtavio.touch.ui.Intro;

/**
 * Follows Intro's pager: keeps currentPage and the indicators in step, and plays the intro video
 * only on the last page.
 */
public final class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
    public final Intro intro;

    public IntroPageChangeListener(Intro intro) {
        this.intro = intro;
    }

    @Override
    public final void onPageSelected(int position) {
        intro.currentPage = position;
        // A position with no matching indicator leaves all of them unselected.
        for (int x = 0; x < intro.indicators.length; x++) {
            intro.indicators[x].setBackgroundResource(x == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
        try {
            if (position == 4) {
                intro.video.setVisibility(View.VISIBLE);
                // No audio focus is taken, so other audio keeps playing; playback itself starts in
                // VideoPreparedListener.
                intro.video.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                intro.video.setVideoURI(Uri.parse("android.resource://" + intro.getPackageName() + "/" + R.raw.intro));
            } else if (intro.video.getVisibility() == View.VISIBLE) {
                intro.video.pause();
                intro.video.setVideoURI(null);
                intro.video.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
