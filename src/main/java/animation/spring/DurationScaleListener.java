/*
 * Mirrors the system animator duration scale into durationScale of the AnimationHandler reached
 * through the owner clock's handler field.
 */
package animation.spring;

import android.animation.ValueAnimator;

import app.billing.FrameClock;

public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {
    public final FrameClock owner;

    public DurationScaleListener(FrameClock frameClock) {
        this.owner = frameClock;
    }

    @Override
    public final void onChanged(float f) {
        ((AnimationHandler) this.owner.handler).durationScale = f;
    }
}
