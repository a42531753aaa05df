package app.tasks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;

import app.concurrent.Releaser;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.internal.play_billing.v1_2;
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
      // Finds the package's launch intent, then posts case 1 to uiHandler to start it. If there is
      // no launcher or no handler, nothing happens.
      case 0:
        tas service = (tas) target;

        String targetPackageName = (String) argument;

        int flingVelocityThreshold = tas.minVelocity;

        try {
          android.content.pm.PackageManager packageManager =
              service.getPackageManager();
          android.content.Intent launchIntent =
              packageManager.getLaunchIntentForPackage(targetPackageName);

          if (launchIntent != null) {
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a non-activity
            // context.
            launchIntent.addFlags(268435456);
            Handler handler = service.uiHandler;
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
        int velocity = tas.minVelocity;
        try {
          context.startActivity(intent);
        } catch (Exception e2) {
        }
        return;
      case 2:
        Releaser releaser = (Releaser) target;
        Runnable runnable = (Runnable) argument;
        // release runs even if the runnable throws, and the exception still propagates.
        try {
          runnable.run();
          return;
        } finally {
          releaser.release();
        }
      case 3:
        JobService jobService = (JobInfoSchedulerService) target;
        JobParameters jobParameters = (JobParameters) argument;
        int schedulerState = JobInfoSchedulerService.b;
        // Reports the job done and asks for no reschedule.
        jobService.jobFinished(jobParameters, false);
        return;

      default:
        ((v1_2) target).b((Typeface) argument);
    }
  }
}
