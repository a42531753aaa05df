package com.valtavio.touch.ui;

import l0.g0_2;
import l0.l0_2;

/**
 * Keeps the Intro it was created for alongside the lifecycle owner.
 */
public final class IntroWrapper extends l0_2 {
    public final Intro intro;

    public IntroWrapper(Intro intro, g0_2 lifecycleOwner) {
        super(lifecycleOwner);
        this.intro = intro;
    }
}
