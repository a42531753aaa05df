/*
 * Drives one float property of a target: each frame writes the value through the FloatAccessor,
 * then checks and prunes the start-listener list. The six ViewProperty constants also act as
 * identity keys that pick minVisibleChange, the smallest step worth animating for that property.
 * AnimationHandler instances are shared per thread through getAnimationHandler.
 */
package animation.spring;

import java.util.ArrayList;

import app.billing.FrameClock;
import app.compat.FloatAccessor;
import target.AnimatedTarget;
import util.DebugLog;

public final class SpringAnimation {
    /**
     * Type codes match the switch in ViewProperty: 0 is alpha, and 1 to 5 are the scale and
     * rotation axes.
     */
    public static final ViewProperty SCALE_X;
    public static final ViewProperty SCALE_Y;
    public static final ViewProperty ROTATION;
    public static final ViewProperty ROTATION_X;
    public static final ViewProperty ROTATION_Y;
    public static final ViewProperty ALPHA;
    public float value;
    public float finalPosition;
    public boolean started;
    public long startTime;
    public final ArrayList endListeners;
    public final ArrayList startListeners;
    public final AnimatedTarget target;
    public final FloatAccessor property;
    public final float minVisibleChange;
    public SpringForce spring;
    public float velocity;
    public boolean ended;

    static {
        SCALE_X = new ViewProperty(1);
        SCALE_Y = new ViewProperty(2);
        ROTATION = new ViewProperty(3);
        ROTATION_X = new ViewProperty(4);
        ROTATION_Y = new ViewProperty(5);
        ALPHA = new ViewProperty(0);
    }

    public SpringAnimation(AnimatedTarget animatedTarget, FloatAccessor floatAccessor) {
        this.value = 0.0f;
        this.finalPosition = Float.MAX_VALUE;
        this.started = false;
        this.startTime = 0L;
        this.endListeners = new ArrayList<>();
        this.startListeners = new ArrayList<>();
        this.target = animatedTarget;
        this.property = floatAccessor;
        // Compared by reference, so only these exact constants get the finer thresholds; any other
        // accessor, even another ViewProperty with the same code, falls to 1.0.
        if (floatAccessor != ROTATION && floatAccessor != ROTATION_X && floatAccessor != ROTATION_Y) {
            if (floatAccessor == ALPHA) {
                this.minVisibleChange = 0.00390625f;
            } else if (floatAccessor != SCALE_X && floatAccessor != SCALE_Y) {
                this.minVisibleChange = 1.0f;
            } else {
                this.minVisibleChange = 0.002f;
            }
        } else {
            this.minVisibleChange = 0.1f;
        }
        this.spring = null;
        // velocity and finalPosition both start at Float.MAX_VALUE, and spring stays null until
        // one is assigned.
        this.velocity = Float.MAX_VALUE;
        this.ended = false;
    }

    public static AnimationHandler getAnimationHandler() {
        ThreadLocal threadLocal = AnimationHandler.threadHandler;
        // Lazily creates the calling thread's handler with a new FrameClock(7); later calls on the
        // same thread return that same instance.
        if (threadLocal.get() == null) {
            threadLocal.set(new AnimationHandler(new FrameClock(7)));
        }
        return (AnimationHandler) threadLocal.get();
    }

    public final void doAnimationFrame(float f) {
        this.property.setValue(this.target, f);
        int i = 0;
        ArrayList arrayList;
        // Returns right after DebugLog.fail at the first non-null start listener, so the pruning
        // below runs only when every entry is null.
        while (true) {
            arrayList = this.startListeners;
            if (i >= arrayList.size()) {
                break;
            }
            if (arrayList.get(i) != null) {
                DebugLog.fail();
                return;
            }
            i++;
        }
        // Drop listeners that were cleared
        for (int index = arrayList.size() - 1; index >= 0; index--) {
            if (arrayList.get(index) == null) {
                arrayList.remove(index);
            }
        }
    }
}
