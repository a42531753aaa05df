package app.util;

import callbacks.BiAction;

/**
 * Stateless singleton whose accept never returns normally.
 */
public final class ThrowingAcceptorThree implements BiAction {
    public static final ThrowingAcceptorThree INSTANCE = new ThrowingAcceptorThree();

    // Chains the FieldTag entry once, at class load.
    static {
        androidx.fragment.app.u_2.j(androidx.fragment.app.u_2.d(FieldTag.class, new FieldTagImpl(1)));
    }

    // Always throws for the given value.
    @Override
    public final void accept(Object value, Object other) {
        // The second argument is ignored, and only value is passed on.
        throw androidx.fragment.app.p0_2.b(value);
    }
}
