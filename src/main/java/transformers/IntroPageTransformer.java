package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades Intro's pages in and out as they slide.
 */
public final class IntroPageTransformer implements ViewPager.PageTransformer {
    @Override
    public final void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
