/*
 * Per-thread animation state: a frame clock with an optional override, a running flag, and a
 * durationScale that starts at 1.0 and is updated by DurationScaleListener.
 */
package animation.spring;

import androidx.lifecycle.MenuActionListener;

import java.util.ArrayList;

import app.billing.FrameClock;
import common.LockObject;
import util.FrameWaiter;

public final class AnimationHandler {
    /**
     * Holds one handler per thread, created lazily by SpringAnimation.getAnimationHandler.
     */
    public static final ThreadLocal threadHandler = new ThreadLocal<>();
    public FrameClock clockOverride;
    public final FrameClock clock;
    public final FrameWaiter frameWaiter;
    public final MenuActionListener delayedFrameCallback;
    public final LockObject callbacks;
    public final ArrayList lock;
    public float durationScale;
    public boolean running;

    public AnimationHandler(FrameClock frameClock) {
        this.callbacks = new LockObject(0);
        this.lock = new ArrayList<>();
        // Both helpers are built with a reference to this handler.
        this.delayedFrameCallback = new MenuActionListener(14, this);
        this.frameWaiter = new FrameWaiter(3, this);
        this.running = false;
        this.durationScale = 1.0f;
        this.clock = frameClock;
    }
}
