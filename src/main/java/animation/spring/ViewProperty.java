/*
 * Maps an int type code to one View property so the spring code can read and write it as a float:
 * 0 alpha, 1 scaleX, 2 scaleY, 3 rotation, 4 rotationX, any other code rotationY.
 */
package animation.spring;

import android.view.View;

import app.compat.FloatAccessor;

import target.AnimatedTarget;

public final class ViewProperty extends FloatAccessor {
    public final int type;

    public ViewProperty(int type) {
        super();
        this.type = type;
    }

    @Override
    public final float getValue(Object obj) {
        // Casts obj to View, so a target that is not a View throws ClassCastException.
        switch (this.type) {
            case 0:
                return ((View) obj).getAlpha();
            case 1:
                return ((View) obj).getScaleX();
            case 2:
                return ((View) obj).getScaleY();
            case 3:
                return ((View) obj).getRotation();
            case 4:
                return ((View) obj).getRotationX();
            default:
                return ((View) obj).getRotationY();
        }
    }

    @Override
    public final void setValue(AnimatedTarget animatedTarget, float f) {
        // The AnimatedTarget must really be a View: the cast through Object compiles either way
        // but fails at runtime otherwise. The codes match getValue, so reads and writes reach the
        // same property.
        switch (this.type) {
            case 0:
                ((View) (Object) animatedTarget).setAlpha(f);
                return;
            case 1:
                ((View) (Object) animatedTarget).setScaleX(f);
                return;
            case 2:
                ((View) (Object) animatedTarget).setScaleY(f);
                return;
            case 3:
                ((View) (Object) animatedTarget).setRotation(f);
                return;
            case 4:
                ((View) (Object) animatedTarget).setRotationX(f);
                return;
            default:
                ((View) (Object) animatedTarget).setRotationY(f);
                return;
        }
    }
}
