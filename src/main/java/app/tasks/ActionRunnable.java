package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valtavio.touch.lock.tas;

/**
 * Runs one small task chosen by kind. Target and argument are cast per kind, so a mismatched pair
 * throws ClassCastException in run.
 */
public final class ActionRunnable implements Runnable {

  public final int kind;
  public final Object target;
  public final Object argument;

  public ActionRunnable(Object target, int kind, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    int kind = this.kind;
    Object argument = this.argument;
    Object target = this.target;
    switch (kind) {
      // Finds the package's launch intent, then posts case 1 to mainHandler to start it. If there is
      // no launcher or no handler, nothing happens.
      case 0:
        tas service = (tas) target;

        String targetPackageName = (String) argument;

        try {
          android.content.pm.PackageManager packageManager =
              service.getPackageManager();
          android.content.Intent launchIntent =
              packageManager.getLaunchIntentForPackage(targetPackageName);

          if (launchIntent != null) {
            // The new-task flag is needed to start an activity from a non-activity context.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Handler handler = service.mainHandler;
            if (handler != null) {
              handler.post(new ActionRunnable(service, 1, launchIntent));
            }
          }
        } catch (Exception e) {
          // Ignored
        }

        break;
      case 1:
        Context context = (tas) target;
        Intent intent = (Intent) this.argument;
        try {
          context.startActivity(intent);
        } catch (Exception e2) {
        }
        return;
    }
  }
}
