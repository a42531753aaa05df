/*
 * Abstract pair of operations: read a float from a target, and apply a size to an animated one.
 */
package app.compat;

import animation.AnimatedTarget;

public abstract class FloatAccessor {
    public abstract float measure(Object target);

    public abstract void applySize(AnimatedTarget target, float size);
}
