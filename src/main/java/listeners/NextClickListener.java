package listeners;

import android.view.View;

import com.valtavio.touch.ui.Intro;

/**
 * Intro's next button: moves the pager one page on, and closes the intro on the last page.
 */
public final class NextClickListener implements View.OnClickListener {
    public final Intro intro;

    public NextClickListener(Intro intro) {
        this.intro = intro;
    }

    @Override
    public final void onClick(View view) {
        if (intro.currentPage < 4) {
            intro.pager.setCurrentItem(intro.currentPage + 1);
        } else {
            intro.finish();
        }
    }
}
