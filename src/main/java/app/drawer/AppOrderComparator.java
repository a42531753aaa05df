/*
 * Orders AppEntry items by one boolean per app, true before false, and reports ties as equal so
 * that a stable sort keeps the earlier order inside each group.
 */
package app.drawer;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Comparator;
import java.util.Set;

public final class AppOrderComparator implements Comparator {
   public final AppListLoader loader;
   public final Context context;
   /**
    * Package names consulted only when the loader id is not 0.
    */
   public final Set drawerApps;

   public AppOrderComparator(AppListLoader loader, Context context, Set drawerApps) {
      this.loader = loader;
      this.context = context;
      this.drawerApps = drawerApps;
   }

   // Entries whose flag is set sort first: by notification setting for loader 0, else by drawer membership.
   public final int compare(Object first, Object second) {
      AppEntry firstEntry = (AppEntry)first;
      AppEntry secondEntry = (AppEntry)second;
      if (this.loader.getId() == 0) {
         android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
         // The arguments are swapped (second before first) so that true sorts first; a package
         // with no stored key counts as enabled, e.g. a new app joins the first group.
         return Boolean.compare(prefs.getBoolean("noti_enabled_" + secondEntry.packageName, true), PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).getBoolean("noti_enabled_" + firstEntry.packageName, true));
      } else {
         // The same swap applies here: a package in drawerApps compares less than one outside it.
         return Boolean.compare(this.drawerApps.contains(secondEntry.packageName), this.drawerApps.contains(firstEntry.packageName));
      }
   }
}
