/*
 * A Throwable carrying an integer code in b with its message, whose fillInStackTrace records no
 * stack frames.
 */
package com.google.android.gms.internal.play_billing;

public final class l1 extends Throwable {
    public final int b;

    public l1(int i, String str) {
        super(str);
        this.b = i;
    }

    // Returns itself without capturing a stack trace.
    @Override
    public final Throwable fillInStackTrace() {
        // Both branches return this unchanged, whatever b holds.
        switch (b) {
            case 0:
                synchronized (this) {
                }
                return this;
            default:
                synchronized (this) {
                }
                return this;
        }
    }

}
