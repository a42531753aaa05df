package app.drawer;

/** One row of the Ac list: an app or an icon pack. */
public final class AppEntry {
   public final String label;
   public final String packageName;

   public AppEntry(String label, String packageName) {
      this.label = label;
      this.packageName = packageName;
   }
}
