/*
 * Singleton ValueEncoder whose encode never returns normally and throws what r1_2.c gives for the
 * target. Its only other work happens once, at class load.
 */
package app.compat;

import androidx.lifecycle.a0_2;
import com.google.android.gms.internal.play_billing.r1_2;
import serialization.ValueEncoder;

public final class ChainBinder3 implements ValueEncoder {
    public static final ChainBinder3 INSTANCE = new ChainBinder3();

    @Override
    public final void encode(Object target, Object value) {
        throw r1_2.c(target);
    }

    static {
        // Three levels of a0_2.d over MotionState.class, seeded with TagProperty(1). The inner
        // levels are wrapped by a0_2.c with the integers 2 and then 3.
        a0_2.k(a0_2.d(MotionState.class,
                a0_2.c(a0_2.d(MotionState.class,
                a0_2.c(a0_2.d(MotionState.class, new TagProperty(1)), 2)), 3)));
    }

}
