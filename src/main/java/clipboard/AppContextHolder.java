/*
 * Holds a shared context and a cached flag as static fields.
 */
package clipboard;

import android.content.Context;

public abstract class AppContextHolder {
    public static Context appContext;
    public static Boolean cachedFlag;
}
