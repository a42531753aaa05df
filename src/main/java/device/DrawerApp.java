package device;

import android.graphics.drawable.Drawable;

/**
 * One drawer entry: an app's package and icon, or the "dismiss" entry that closes the drawer.
 */
public final class DrawerApp {
    public String packageName;
    public Drawable icon;
    public boolean dismiss;
}
