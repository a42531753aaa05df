package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gms.internal.play_billing.x0_2;
import com.valtavio.touch.lock.tas;

import app.billing.FrameClock;
import app.iconpack.IconPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the drawer items from the saved package set and posts them to uiHandler.
 */
public final class AppLoader implements Runnable {

  public final tas owner;
  public final PackageManager packageManager;
  public final int flagA;
  public final int flagB;
  public final Context context;

  public AppLoader(
      tas owner,
      Context context,
      PackageManager packageManager,
      int flagA,
      int flagB) {
    this.owner = owner;
    this.context = context;
    this.packageManager = packageManager;
    this.flagA = flagA;
    this.flagB = flagB;
  }

  @Override
  public final void run() {
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(this.context);
    Set<String> stringSet =
        sharedPreferences.getStringSet("appsDrawer", new HashSet<>());
    // The set from getStringSet must not be modified, so "null" is removed from a copy.
    HashSet<String> hashSet = new HashSet<>(stringSet);
    hashSet.remove("null");

    List<String> arrayList = hashSet.isEmpty() ? new ArrayList<>() : new ArrayList<>(hashSet);
    // Sorted by stored priority, lowest first.
    Collections.sort(arrayList, new PriorityComparator(0, sharedPreferences));

    ArrayList<String> sortedPackages = new ArrayList<>();
    sortedPackages.addAll(arrayList);

    ArrayList<AppItem> itemsToLoad = new ArrayList<>();

    boolean useIconPack = sharedPreferences.getBoolean("useIconPack", false);
    String iconPackPackage = sharedPreferences.getString("iconPackPkg", "none");
    IconPack iconPack = null;

    // If the icon pack is off or not found, default icons are used.
    if (useIconPack) {
      FrameClock frameClock = new FrameClock(8);
      frameClock.host = this.owner;
      iconPack = (IconPack) frameClock.getPages().get(iconPackPackage);
    }

    for (String pkg : sortedPackages) {
      if (pkg == null || pkg.equals("null")) continue;

      Drawable icon = null;
      // The "dismiss" entry is kept but gets no icon.
      boolean isDismiss = pkg.equals("dismiss");

      if (!isDismiss) {
        // A failed lookup, including OutOfMemoryError, leaves a null icon instead of aborting the
        // list.
        try {
          icon = this.packageManager.getApplicationIcon(pkg);
          if (useIconPack && iconPack != null) {
            icon = iconPack.applyTo(pkg, icon);
          }
        } catch (Exception | OutOfMemoryError e) {
          icon = null;
        }
      }

      AppItem item = new AppItem();
      item.packageName = pkg;
      item.icon = icon;
      item.dismiss = isDismiss;
      itemsToLoad.add(item);
    }

    Handler h = this.owner.uiHandler;
    // Without a UI handler, the loaded list is dropped.
    if (h != null) {
      h.post(new x0_2(this, itemsToLoad, 3, false));
    }
  }
}
