package com.valtavio.touch.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valtavio.touch.R;

/**
 * Keeps the Intro it was created for alongside the fragment manager.
 */
public final class IntroWrapper extends FragmentPagerAdapter {
    public final Intro intro;

    public IntroWrapper(Intro intro, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.intro = intro;
    }

    // One page per indicator; the last one has no image and shows the intro video instead.
    @Override
    public Fragment getItem(int position) {
        Intro.IntroSectionFragment fragment = new Intro.IntroSectionFragment();
        Bundle args = new Bundle();
        args.putInt("section_id", position + 1);
        args.putString("section_title", intro.getResources().getStringArray(R.array.intro_titles)[position]);
        args.putString("section_SUBtitle", intro.getResources().getStringArray(R.array.intro_subtitles)[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 5;
    }
}
