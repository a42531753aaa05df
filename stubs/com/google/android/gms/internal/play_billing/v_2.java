// Stand-in for Play Billing's internal immutable list helpers (play_billing.v_2): c is the shared
// empty list marker, j copies a list into an unmodifiable one.
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class v_2 extends s_2 {
    public static final s_2 c = new v_2();

    public static List j(List list) {
        return Collections.unmodifiableList(new ArrayList(list));
    }
}
