/*
 * Stateless shared BiAction; accept throws the result of p0_2.b for the first value, and the
 * second is unused. Loading runs a u_2 chain.
 */
package app.util;

import callbacks.BiAction;

public final class ThrowingAcceptorSix implements BiAction {
    public static final ThrowingAcceptorSix INSTANCE = new ThrowingAcceptorSix();

    // Chains the FieldTag entries once, at class load.
    static {
        Class<FieldTag> firstTagType = FieldTag.class;
        Class<FieldTag> secondTagType = FieldTag.class;
        // FieldTagImpl(1) is wrapped by d and c with 2, then by d and c with 3, then by one more
        // d, and the result goes to j.
        androidx.fragment.app.u_2.j(androidx.fragment.app.u_2.d(FieldTag.class,
                androidx.fragment.app.u_2.c(androidx.fragment.app.u_2.d(secondTagType,
                androidx.fragment.app.u_2.c(androidx.fragment.app.u_2.d(firstTagType, new FieldTagImpl(1)), 2)), 3)));
    }

    // Always throws for the given value.
    @Override
    public final void accept(Object value, Object other) {
        throw androidx.fragment.app.p0_2.b(value);
    }
}
