/*
 * Shared BiAction whose accept ignores its second argument and throws what p0_2.b builds from the
 * first. Loading the class runs a u_2 chain once.
 */
package app.util;

import callbacks.BiAction;

public final class ThrowingAcceptorEleven implements BiAction {
    public static final ThrowingAcceptorEleven INSTANCE = new ThrowingAcceptorEleven();

    // Chains the FieldTag entries once, at class load.
    static {
        Class<FieldTag> firstTagType = FieldTag.class;
        Class<FieldTag> secondTagType = FieldTag.class;
        Class<FieldTag> thirdTagType = FieldTag.class;
        Class<FieldTag> fourthTagType = FieldTag.class;
        // Built inside out: FieldTagImpl(1) passes through u_2.d with FieldTag.class and then
        // u_2.c with 2, and this repeats with 3, 4 and 5. The last d result goes to u_2.j.
        androidx.fragment.app.u_2.j(androidx.fragment.app.u_2.d(FieldTag.class,
                androidx.fragment.app.u_2.c(androidx.fragment.app.u_2.d(fourthTagType,
                androidx.fragment.app.u_2.c(androidx.fragment.app.u_2.d(thirdTagType,
                androidx.fragment.app.u_2.c(androidx.fragment.app.u_2.d(secondTagType,
                androidx.fragment.app.u_2.c(androidx.fragment.app.u_2.d(firstTagType, new FieldTagImpl(1)), 2)), 3)), 4)), 5)));
    }

    // Always throws for the given value.
    @Override
    public final void accept(Object value, Object other) {
        throw androidx.fragment.app.p0_2.b(value);
    }
}
