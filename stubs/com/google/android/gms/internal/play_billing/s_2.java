// Stand-in for Play Billing's internal immutable list type (play_billing.s_2).
package com.google.android.gms.internal.play_billing;

public class s_2 {
}
