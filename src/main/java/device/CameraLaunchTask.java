package device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.MediaStore;

import com.valtavio.touch.lock.tas;

import java.util.List;

/**
 * Kind 0 picks a package for the action and posts kind 1 to mainHandler. In kind 1, action holds the
 * chosen package name.
 */
public final class CameraLaunchTask implements Runnable {

  public final int kind;
  public final tas host;
  public final String action;
  public final Object extra;

  public CameraLaunchTask(tas host, String action, Object extra, int kind) {
    this.kind = kind;
    this.host = host;
    this.action = action;
    this.extra = extra;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        {
          PackageManager packageManager = (PackageManager) this.extra;
          try {
            String foundPackage = null;

            Intent intent = new Intent(this.action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Primary check
            android.content.pm.ResolveInfo resolveInfo =
                packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // The default handler is used unless isSystemPackage reports true for it.
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
              String pkg = resolveInfo.activityInfo.packageName;
              if (!tas.isSystemPackage(pkg)) {
                foundPackage = pkg;
              }
            }

            if (foundPackage == null) {
              // Secondary check: query all and prefer system package if exists
              List<android.content.pm.ResolveInfo> queryIntentActivities =
                  packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

              if (queryIntentActivities.isEmpty()) {
                // Fall back to image capture handlers
                Intent fallbackIntent =
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                queryIntentActivities =
                    packageManager.queryIntentActivities(
                        fallbackIntent, PackageManager.MATCH_DEFAULT_ONLY);
              }

              // Packages for which isSystemPackage is true are skipped. The first FLAG_SYSTEM app
              // wins, else the first remaining one, else foundPackage stays null.
              for (android.content.pm.ResolveInfo info : queryIntentActivities) {
                if (info.activityInfo == null) continue;

                String pkg = info.activityInfo.packageName;
                if (tas.isSystemPackage(pkg)) {
                  continue;
                }
                if ((info.activityInfo.applicationInfo.flags
                        & android.content.pm.ApplicationInfo.FLAG_SYSTEM)
                    != 0) {
                  foundPackage = pkg;
                  break;
                }
                if (foundPackage == null) {
                  foundPackage = pkg;
                }
              }
            }

            Handler handler = host.mainHandler;
            if (handler != null) {
              // The action intent is posted even when the package came from the image-capture
              // query. A null package launches with no package set.
              handler.post(new CameraLaunchTask(host,
                  foundPackage, intent, 1));
            }

          } catch (Exception e) {
          }
          return;
        }
      default:
        {
          Intent intent = (Intent) this.extra;
          try {
            if (this.action != null) {
              intent.setPackage(this.action);
            }
            host.startActivity(intent);
          } catch (Exception e) {
            // If the pinned package fails, the intent is retried without a package so the system
            // resolves it.
            try {
              intent.setPackage(null);
              host.startActivity(intent);
            } catch (Exception ex) {
              // ignore
            }
          }
          return;
        }
    }
  }
}
