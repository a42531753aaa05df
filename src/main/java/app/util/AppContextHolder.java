package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Kind 27 is the icon-pack provider, the only kind the app uses: getIconPacks lists the installed
 * icon packs (packages answering a launcher-theme intent) as package name to label. context must
 * be set first; IconPackResolver reads it too.
 */
public final class AppContextHolder {
   public final int kind;
   public Object context;

   public AppContextHolder(int kind) {
      this.kind = kind;
   }

   public final Map<String, String> getIconPacks() {
      PackageManager pm = ((Context) this.context).getPackageManager();
      Map<String, String> packs = new LinkedHashMap<>();
      for (String action : new String[] {"org.adw.launcher.THEMES", "com.gau.go.launcherex.theme"}) {
         for (ResolveInfo info : pm.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA)) {
            packs.put(info.activityInfo.packageName, info.loadLabel(pm).toString());
         }
      }
      return packs;
   }
}
