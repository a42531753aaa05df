package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.valtavio.touch.lock.tas;

import app.drawer.IconPackResolver;
import app.util.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the drawer items from the saved package set and posts them to mainHandler, which fills
 * appsDrawerLayout with them.
 */
public final class DrawerLoadTask implements Runnable {

  public final tas owner;
  public final PackageManager packageManager;
  public final int horizontalMargin;
  public final int verticalMargin;
  public final Context context;

  public DrawerLoadTask(
      tas owner,
      Context context,
      PackageManager packageManager,
      int horizontalMargin,
      int verticalMargin) {
    this.owner = owner;
    this.context = context;
    this.packageManager = packageManager;
    this.horizontalMargin = horizontalMargin;
    this.verticalMargin = verticalMargin;
  }

  @Override
  public final void run() {
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(this.context);
    Set<String> stringSet =
        sharedPreferences.getStringSet("appsDrawer", new HashSet<>());
    // The set from getStringSet must not be modified, so "null" is removed from a copy,
    // and the "dismiss" entry that closes the drawer is added to it.
    HashSet<String> hashSet = new HashSet<>(stringSet);
    hashSet.remove("null");
    hashSet.add("dismiss");

    List<String> arrayList = hashSet.isEmpty() ? new ArrayList<>() : new ArrayList<>(hashSet);
    // Sorted by stored priority, lowest first.
    Collections.sort(arrayList, new AppPriorityComparator(0, sharedPreferences));

    ArrayList<String> sortedPackages = new ArrayList<>();
    sortedPackages.addAll(arrayList);

    ArrayList<DrawerApp> itemsToLoad = new ArrayList<>();

    boolean useIconPack = sharedPreferences.getBoolean("useIconPack", false);
    String iconPackPackage = sharedPreferences.getString("iconPackPkg", "none");
    IconPackResolver iconPack = null;

    // If the icon pack is off or not found, default icons are used.
    if (useIconPack) {
      AppContextHolder holder = new AppContextHolder(27);
      holder.context = this.owner;
      if (holder.getIconPacks().containsKey(iconPackPackage)) {
        iconPack = new IconPackResolver(holder);
        iconPack.iconPackPackage = iconPackPackage;
      }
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
            icon = iconPack.loadIcon(pkg, icon);
          }
        } catch (Exception | OutOfMemoryError e) {
          icon = null;
        }
      }

      DrawerApp item = new DrawerApp();
      item.packageName = pkg;
      item.icon = icon;
      item.dismiss = isDismiss;
      itemsToLoad.add(item);
    }

    Handler h = this.owner.mainHandler;
    // Without a UI handler, the loaded list is dropped.
    if (h != null) {
      h.post(() -> {
        LinearLayout layout = this.owner.appsDrawerLayout;
        if (layout == null) return;
        layout.removeAllViews();
        // Square icons fill the drawer height less verticalMargin above and below, with
        // horizontalMargin on each side.
        int size = Math.max(this.owner.overlayHeight - 2 * this.verticalMargin, 1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(
            this.horizontalMargin, this.verticalMargin, this.horizontalMargin, this.verticalMargin);
        for (DrawerApp app : itemsToLoad) {
          layout.addView(this.owner.createAppIcon(app, lp));
        }
      });
    }
  }
}
