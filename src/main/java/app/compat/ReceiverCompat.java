/*
 * Registers a receiver that is exported to other apps, so only senders holding the given
 * permission reach it, on the main thread.
 */
package app.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ReceiverCompat {
  public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission) {
          return context.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_EXPORTED);
}
}
