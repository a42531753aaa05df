package app.util;

import callbacks.BiAction;

/**
 * Stateless singleton, and its accept never returns normally.
 */
public final class ThrowingAcceptorEight implements BiAction {
    public static final ThrowingAcceptorEight INSTANCE = new ThrowingAcceptorEight();

    // Chains the FieldTag entries once, at class load.
    static {
        Class<FieldTag> firstTagType = FieldTag.class;
        // The literals 1 then 2 are passed from the innermost call outward.
        androidx.fragment.app.u_2.j(androidx.fragment.app.u_2.d(FieldTag.class,
                androidx.fragment.app.u_2.c(androidx.fragment.app.u_2.d(firstTagType, new FieldTagImpl(1)), 2)));
    }

    // Always throws for the given value.
    @Override
    public final void accept(Object value, Object other) {
        // The second argument is ignored, and only value is passed on.
        throw androidx.fragment.app.p0_2.b(value);
    }
}
