/*
 * Registers a receiver that only senders holding permission str can reach (none when str is null),
 * with delivery on the main thread because the handler is null.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ReceiverCompat {
    public static Intent registerReceiver(Context receiverContext, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String str) {
        // Flag 2 registers the receiver as exported.
        return receiverContext.registerReceiver(broadcastReceiver, intentFilter, str, null, 2);
    }
}
