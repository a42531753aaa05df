/*
 * Maps an app to an icon taken from an icon pack, the package named by iconPackPackage. The first
 * successful loadIcon call parses the pack's appfilter XML, from its xml resources or else its
 * assets, and records component-to-drawable names in iconMap and background bitmaps in iconBacks.
 * The parsed flag makes later calls skip this step. Each request looks up the app's launch
 * component, tries the mapped drawable name, then a name built from the component, and otherwise
 * returns the caller's fallback. The resources field, set during parsing, is shared with
 * loadBitmap and loadDrawable.
 */
package app.drawer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.util.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class IconPackResolver {
   /**
    * Keys are component strings as written in the filter; values are drawable names in the pack.
    */
   public final HashMap iconMap;
   public final AppContextHolder host;
   /**
    * Set only when parsing finishes without an exception; until then every loadIcon call parses
    * again.
    */
   public boolean parsed;
   public String iconPackPackage;
   /**
    * Bitmaps from iconback img* attributes, in document order.
    */
   public final ArrayList iconBacks;
   /**
    * Null until the first parse attempt reaches getResourcesForApplication; the name-derived
    * lookup in loadIcon checks it for null.
    */
   public Resources resources;

    /**
     * Returns null when the name is absent from the pack (identifier 0) or resolves to a
     * non-bitmap drawable such as a shape.
     */
    public final Bitmap loadBitmap(String name) {
        int identifier = resources.getIdentifier(name, "drawable", this.iconPackPackage);
        if (identifier > 0) {
            Drawable drawable = this.resources.getDrawable(identifier);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        return null;
    }

    /**
     * The same lookup with no type restriction, so any drawable kind is returned.
     */
    public final Drawable loadDrawable(String name) {
        int identifier = resources.getIdentifier(name, "drawable", this.iconPackPackage);
        if (identifier > 0) {
            return this.resources.getDrawable(identifier);
        }

        return null;
    }

   public final Drawable loadIcon(String packageName, Drawable fallback) {
      if (!this.parsed) {
         PackageManager packageManager = ((Context) this.host.context).getPackageManager();
         InputStream stream = null;

         try {
            this.resources = packageManager.getResourcesForApplication(this.iconPackPackage);
            // Identifier 0 means the pack has no res/xml/appfilter, so the assets copy is tried.
            int filterId = this.resources.getIdentifier("appfilter", "xml", this.iconPackPackage);
            XmlPullParser parser;
            if (filterId > 0) {
               parser = this.resources.getXml(filterId);
            } else {
               // Fall back to an appfilter.xml shipped in the pack's assets.
               parser = null;
               // A missing asset is swallowed and leaves parser null; the loop is then skipped and
               // parsed still becomes true, so it is not retried.
               try {
                  stream = this.resources.getAssets().open("appfilter.xml");
                  XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                  factory.setNamespaceAware(true);
                  parser = factory.newPullParser();
                  parser.setInput(stream, "utf-8");
               } catch (IOException ignored) {
               }
            }

            if (parser != null) {
               // Only start tags are inspected until the document ends.
               for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                  if (eventType == XmlPullParser.START_TAG) {
                     if (parser.getName().equals("iconback")) {
                        for(int i = 0; i < parser.getAttributeCount(); ++i) {
                           // Every attribute named img-something, e.g. img1 and img2, adds one
                           // background if it resolves to a bitmap.
                           if (parser.getAttributeName(i).startsWith("img")) {
                              Bitmap bitmap = this.loadBitmap(parser.getAttributeValue(i));
                              if (bitmap != null) {
                                 this.iconBacks.add(bitmap);
                              }
                           }
                        }
                     } else if (parser.getName().equals("iconmask")) {
                        // Only the first attribute is checked, and it must be named img1.
                        if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1")) {
                           this.loadBitmap(parser.getAttributeValue(0));
                        }
                     } else if (parser.getName().equals("iconupon")) {
                        if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1")) {
                           this.loadBitmap(parser.getAttributeValue(0));
                        }
                     } else if (parser.getName().equals("scale")) {
                        if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("factor")) {
                           // A non-numeric factor throws NumberFormatException, which none of the
                           // catch clauses handle, so it leaves loadIcon with parsed still false.
                           Float.valueOf(parser.getAttributeValue(0));
                        }
                     } else if (parser.getName().equals("item")) {
                        String component = null;
                        String drawableName = null;

                        for(int i = 0; i < parser.getAttributeCount(); ++i) {
                           if (parser.getAttributeName(i).equals("component")) {
                              component = parser.getAttributeValue(i);
                           } else if (parser.getAttributeName(i).equals("drawable")) {
                              drawableName = parser.getAttributeValue(i);
                           }
                        }

                        // The first item for a component wins, and later duplicates are ignored;
                        // an item without a component attribute is stored under the null key.
                        if (!this.iconMap.containsKey(component)) {
                           this.iconMap.put(component, drawableName);
                        }
                     }
                  }
               }
            }

            this.parsed = true;
         } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            // The pack stays unparsed, so a later call tries again.
         } finally {
            // The stream is non-null only on the assets path and is closed on success and on
            // failure.
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException ignored) {
               }
            }
         }
      }

      PackageManager packageManager = ((Context) this.host.context).getPackageManager();
      String component = null;
      // With no launch intent, component stays null, so only an item stored under the null key can
      // match.
      if (packageManager.getLaunchIntentForPackage(packageName) != null) {
         // ComponentName.toString gives "ComponentInfo{package/class}", which is the form the
         // filter's component strings must match.
         component = packageManager.getLaunchIntentForPackage(packageName).getComponent().toString();
      }

      String drawableName = (String)this.iconMap.get(component);
      if (drawableName != null && this.loadDrawable(drawableName) != null) {
         return this.loadDrawable(drawableName);
      }

      // Otherwise try a drawable named after the component, e.g. com_example_app_mainactivity.
      if (component != null && this.resources != null) {
         int start = component.indexOf("{") + 1;
         int end = component.indexOf("}", start);
         if (end > start) {
            // For example, "ComponentInfo{com.example.app/com.example.app.MainActivity}" yields
            // "com_example_app_com_example_app_mainactivity". Without braces, indexOf gives -1, so
            // start is 0, end is -1 and the branch is skipped.
            String name = component.substring(start, end).toLowerCase(Locale.getDefault()).replace(".", "_").replace("/", "_");
            if (this.resources.getIdentifier(name, "drawable", this.iconPackPackage) > 0 && this.loadDrawable(name) != null) {
               return this.loadDrawable(name);
            }
         }
      }

      return fallback;
   }

   /**
    * iconPackPackage is left unset here, and every lookup in the pack reads it.
    */
   public IconPackResolver(AppContextHolder host) {
      this.resources = null;
      this.host = host;
      this.parsed = false;
      this.iconMap = new HashMap();
      this.iconBacks = new ArrayList();
   }
}
