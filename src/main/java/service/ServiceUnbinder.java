/*
 * Unbinds a service connection and ignores the illegal-argument, illegal-state and no-such-element
 * exceptions that unbinding throws, so callers need not guard the call.
 */
package service;

import android.content.Context;

import java.util.NoSuchElementException;

import binding.ServiceConnection;

public final class ServiceUnbinder{
  public static volatile ServiceUnbinder instance;
  public static final Object lock = new Object();

  public void unbindQuietly(Context context, ServiceConnection connection) {
    try{
      context.unbindService(connection);
    }catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e){
      // failures to unbind are ignored
    }
  }
}
