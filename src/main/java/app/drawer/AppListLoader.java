/*
 * Loads the launchable installed apps off the main thread as AppEntry items (label and package
 * name) and sorts them. The list is cached in items so that a restart can redeliver it without
 * loading again. loadInBackground reads the "appsDrawer" package set from default shared
 * preferences and hands it to AppOrderComparator. onStartLoading sends any cached list and starts
 * a load only when content has changed or nothing is cached. onStopLoading and onReset cancel a
 * pending load, and onReset also drops the cache.
 */
package app.drawer;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import device.AppPriorityComparator;

public final class AppListLoader extends AsyncTaskLoader {
   /**
    * Last delivered list; null before the first result and after reset, and null makes
    * onStartLoading force a load.
    */
   public List items;

   /**
    * The list is stored before the started check, so a result that arrives while stopped is still
    * cached and is delivered by the next onStartLoading.
    */
   public final void deliverResult(Object data) {
      List list = (List)data;
      this.isReset();
      this.items = list;
      if (this.isStarted()) {
         super.deliverResult(list);
      }

   }

   public final Object loadInBackground() {
      Context context = this.getContext();
      // An empty set stands in when nothing is stored, so the order comparator never sees null.
      Set drawerApps = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getStringSet("appsDrawer", new HashSet());
      List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
      // A null result is treated as no apps, so the loader delivers an empty list.
      if (installedApplications == null) {
         installedApplications = new ArrayList<>();
      }

      ArrayList entries = new ArrayList(installedApplications.size());

      for(ApplicationInfo info : installedApplications) {
         String packageName = info.packageName;
         // Only packages with a launch intent are kept, so packages with no launchable activity
         // never appear.
         if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            String label = info.loadLabel(context.getPackageManager()).toString();
            entries.add(new AppEntry(label, packageName));
         }
      }

      // Successive stable sorts: the last comparator has the highest priority.
      if (entries.size() > 0) {
         Collections.sort(entries, (first, second) -> ((AppEntry) first).label.compareToIgnoreCase(((AppEntry) second).label));
         Collections.sort(entries, new AppPriorityComparator(1, context));
         // Collections.sort is stable. For a loader whose id is not 0, drawer apps sort ahead of
         // the rest; within each group, the priority order and then the case-insensitive label
         // order survive, e.g. "apple" before "Banana".
         Collections.sort(entries, new AppOrderComparator(this, context, drawerApps));
      }

      return entries;
   }

   public final void onCanceled(Object data) {
      super.onCanceled((List)data);
   }

   public final void onReset() {
      this.cancelLoad();
      if (this.items != null) {
         this.items = null;
      }

   }

   public final void onStartLoading() {
      if (this.items != null) {
         List cached = this.items;
         this.isReset();
         this.items = cached;
         if (this.isStarted()) {
            super.deliverResult(cached);
         }
      }

      // takeContentChanged also clears the pending-change flag, so a change reported while stopped
      // triggers exactly one reload here.
      if (this.takeContentChanged() || this.items == null) {
         this.forceLoad();
      }

   }

   public final void onStopLoading() {
      this.cancelLoad();
   }

   public AppListLoader(Context context) {
      super(context);
   }
}
