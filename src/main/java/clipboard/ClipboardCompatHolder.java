/*
 * Supplies one process-wide kind 1 wrapper around a context. It is created on the first request
 * and reused for every later call, whatever context those calls pass.
 */
package clipboard;

import android.content.Context;

public final class ClipboardCompatHolder {
    public static final ClipboardCompatHolder INSTANCE = new ClipboardCompatHolder();

    public ContentInfoCompatImpl compat = null;

    // Lazily creates the shared instance, preferring the application context.
    public static ContentInfoCompatImpl getCompat(Context context) {
        ClipboardCompatHolder holder = INSTANCE;
        // Locking the singleton means concurrent first calls create only one wrapper.
        synchronized (holder) {
            if (holder.compat == null) {
                Context appContext = context.getApplicationContext();
                if (appContext == null) {
                    appContext = context;
                }
                // Kind 1 stores the context itself as the wrapped content.
                holder.compat = new ContentInfoCompatImpl(1, appContext);
            }
            return holder.compat;
        }
    }
}
