/*
 * Checks whether this process holds a permission. It runs the ordinary permission check first,
 * then, if the permission maps to an app op, checks that op through AppOpsManager. When the
 * context reports its own package name, the op is checked for the Binder calling uid and then for
 * this uid. Otherwise the op is noted as a proxy op for the fallback package.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Process;

import java.util.Objects;

public abstract class PermissionChecks {
    // Returns 0 when granted, -1 when the permission is denied, -2 when its app op is denied.
    public static int checkAppPermission(Context context, String str) {
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(str, myPid, myUid) == -1) {
            return -1;
        }
        String permissionToOp = AppOpsManager.permissionToOp(str);
        if (permissionToOp != null) {
            // With no package name, the first package registered for this uid is used; if there is
            // none, the result is -1.
            if (packageName == null) {
                String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                if (packagesForUid == null || packagesForUid.length <= 0) {
                    return -1;
                }
                packageName = packagesForUid[0];
            }
            int opMode;
            if (Process.myUid() == myUid && Objects.equals(context.getPackageName(), packageName)) {
                AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                int callingUid = Binder.getCallingUid();
                // A missing AppOpsManager is treated as mode 1, a non-allowed mode, which ends as
                // -2.
                opMode = appOpsManager == null ? 1 : appOpsManager.checkOpNoThrow(permissionToOp, callingUid, packageName);
                if (opMode == 0) {
                    // This uid is checked only once the calling uid is allowed, so both must be
                    // allowed for a grant.
                    opMode = appOpsManager != null ? appOpsManager.checkOpNoThrow(permissionToOp, myUid, context.getOpPackageName()) : 1;
                }
            } else {
                opMode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(permissionToOp, packageName);
            }
            // Any mode other than 0, the allowed mode, maps to -2.
            if (opMode != 0) {
                return -2;
            }
        }
        return 0;
    }
}
