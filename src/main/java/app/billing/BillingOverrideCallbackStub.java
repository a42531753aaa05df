/*
 * Binder stub for the billing override callback interface named in the constructor. It handles
 * only transaction code 1: it reads one int result and hands it to the wrapped callback. For any
 * other code it returns false.
 */
package app.billing;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.android.gms.internal.play_billing.l4_2;
import com.google.android.gms.internal.play_billing.r1_2;

public final class BillingOverrideCallbackStub extends com.google.android.gms.internal.play_billing.f_2 {
    public final l4_2 callback;

    public BillingOverrideCallbackStub(l4_2 callback) {
        super("com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideServiceCallback");
        this.callback = callback;
    }

    @Override
    public final boolean a(Parcel data, int opCode) {
        if (opCode != 1) {
            return false;
        }

        int result = data.readInt();
        int flags = com.google.android.gms.internal.play_billing.g.a;
        int extraSize = data.dataAvail();
        // Unread bytes mean the parcel holds more than the single int expected, so
        // BadParcelableException is thrown and the callback is not called.
        if (extraSize > 0) {
            throw new BadParcelableException(r1_2.d(extraSize, "Parcel data not fully consumed, unread size: "));
        }
        this.callback.a(result);
        return true;
    }

}
