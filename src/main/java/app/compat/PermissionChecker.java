/*
 * Decides whether this process may use a permission in two stages: first the ordinary permission
 * check, then the app op that the permission maps to. A denied permission ends the check early,
 * while the app-op mode chooses between granted and -2.
 */
package app.compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import java.util.Objects;

public abstract class PermissionChecker {
  // Returns 0 when granted, -1 when the permission is denied and -2 when its app op is not allowed.
  public static int checkPermissionOp(Context context, String permission) {
    int pid = Process.myPid();
    int uid = Process.myUid();
    String pkg = context.getPackageName();

    if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
      return PackageManager.PERMISSION_DENIED;
    }

    // A permission with no matching app op has no second stage, so it counts as granted.
    String op = android.app.AppOpsManager.permissionToOp(permission);
    if (op == null) {
      return PackageManager.PERMISSION_GRANTED;
    }

    // With no package name, the first package registered for this uid is used instead, and a uid
    // with no packages is denied.
    if (pkg == null) {
      String[] packages = context.getPackageManager().getPackagesForUid(uid);
      if (packages == null || packages.length <= 0) {
        return PackageManager.PERMISSION_DENIED;
      }
      pkg = packages[0];
    }
    int myUid = Process.myUid();
    String myPkg = context.getPackageName();
    int mode;
    // In this branch two app-op checks must both return allowed: the first for the Binder caller's
    // uid, the second for this uid under the op package name.
    if (myUid == uid && Objects.equals(myPkg, pkg)) {
      AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
      int callerUid = Binder.getCallingUid();
      mode = appOps == null
          ? AppOpsManager.MODE_IGNORED
          : appOps.checkOpNoThrow(op, callerUid, pkg);
      if (mode == AppOpsManager.MODE_ALLOWED) {
        String attributionTag = context.getOpPackageName();
        mode = appOps == null
            ? AppOpsManager.MODE_IGNORED
            : appOps.checkOpNoThrow(op, uid, attributionTag);
      }
    } else {
      // For any other uid or package, the op is noted as a proxy operation for the resolved
      // package.
      AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
      mode = appOps.noteProxyOpNoThrow(op, pkg);
    }
    return (mode == AppOpsManager.MODE_ALLOWED) ? PackageManager.PERMISSION_GRANTED : -2;
  }
}
