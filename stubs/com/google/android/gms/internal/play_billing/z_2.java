// Stand-in for Play Billing's internal empty immutable list (play_billing.z_2.f).
package com.google.android.gms.internal.play_billing;

import java.util.Collections;
import java.util.List;

public final class z_2 {
    public static final List f = Collections.emptyList();
}
