package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.drawer.AppEntry;

import java.util.Comparator;

/**
 * Kind 0 compares package names using the given preferences. Any other kind compares AppEntry
 * items using the context's default preferences.
 */
public final class AppPriorityComparator implements Comparator {

  public final int kind;
  public final Object source;

  public AppPriorityComparator(int kind, Object source) {
    this.kind = kind;
    this.source = source;
  }

  @Override
  public final int compare(Object first, Object second) {
    switch (this.kind) {
      case 0:
        String firstPackage = (String) first;
        String secondPackage = (String) second;
        SharedPreferences sharedPreferences = (SharedPreferences) this.source;
        // Lower stored priority sorts first. The key is the package name plus "_priority".
        int firstPriority = sharedPreferences.getInt(firstPackage + "_priority", 1000);
        int secondPriority = sharedPreferences.getInt(secondPackage + "_priority", 1000);
        return firstPriority - secondPriority;

      default:
        AppEntry appEntry = (AppEntry) first;
        AppEntry appEntry2 = (AppEntry) second;
        // Default preferences are fetched again on every comparison.
        return PreferenceManager.getDefaultSharedPreferences(((Context) this.source).getApplicationContext())
                   .getInt(appEntry.packageName + "_priority", 1000) -
               PreferenceManager.getDefaultSharedPreferences(((Context) this.source).getApplicationContext())
                   .getInt(appEntry2.packageName + "_priority", 1000);
    }
  }
}
