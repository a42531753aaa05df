/*
 * Opens the Ac activity with one boolean extra choosing its mode and a "suffix" extra, against
 * packages installed in Robolectric's package manager. It then checks the rows the activity lists
 * and what a click, search or reorder writes to the default preferences. Rows arrive
 * asynchronously, so await() polls the adapter count while idling the main looper. row() forces a
 * measure and layout so that a view holder exists before a click. The modes covered are single
 * selection per gesture suffix, multi selection for the drawer with ordering, search, and icon
 * packs.
 */
package com.valtavio.touch.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.touch.R;

import app.drawer.SwipeDragCallback;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ac in its modes: app picker, drawer apps with their order, search, icon packs. */
@RunWith(RobolectricTestRunner.class)
public class AcTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Installs a package whose activity answers action (MAIN also gets the launcher category). */
    private void install(String pkg, String label, String action) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The activity is named after the package plus ".Main"; the filter added below makes it
        // answer queries for the given action.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(action);
        // MAIN gets LAUNCHER so the package counts as a launchable app; any other action gets
        // DEFAULT, the category that implicit intents are matched against.
        filter.addCategory(action.equals(Intent.ACTION_MAIN) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
    }

    private Ac open(String extra, String suffix) {
        Intent intent = new Intent(app, Ac.class).putExtra(extra, true).putExtra("suffix", suffix);
        return Robolectric.buildActivity(Ac.class, intent).setup().get();
    }

    /** Waits for the background load or filter to show count rows. */
    private static void await(Ac ac, int count) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about five seconds in all; if the count never
        // matches, the assertion below fails with the last count.
        for (int i = 0; i < 500 && ac.adapter.getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, ac.adapter.getItemCount());
    }

    /** The row's holder after a layout pass, which binds the rows the last change left unbound. */
    private static RecyclerView.ViewHolder row(Ac ac, int position) {
        // Idle first so adapter changes posted to the main looper are applied before the layout
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        ac.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Exact 1080 by 1920 specs give the list a real size, so the rows on screen are laid out
        // and bound.
        ac.recyclerView.layout(0, 0, 1080, 1920);
        return ac.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static String label(Ac ac, int position) {
        return ac.adapter.shown.get(position).label;
    }

    @Test
    public void pickingAnAppWritesItForTheGesture() throws InterruptedException {
        install("com.example.alpha", "Alpha", Intent.ACTION_MAIN);
        for (String suffix : Arrays.asList("_single", "_long")) {
            Ac ac = open("select_app", suffix);
            assertEquals(ac.getString(R.string.enabled_apps), ((android.widget.TextView) ac.findViewById(R.id.extend_title)).getText().toString());
            await(ac, 2);
            assertEquals("Alpha", label(ac, 0));
            row(ac, 0).itemView.performClick();
            assertTrue(ac.isFinishing());
        }
        // The suffix "_single" writes the plain key selectedApp while "_long" writes
        // selectedApp_long, so no selectedApp_single key is ever created.
        assertEquals("com.example.alpha", prefs.getString("selectedApp", null));
        assertEquals("com.example.alpha", prefs.getString("selectedApp_long", null));
        assertFalse(prefs.contains("selectedApp_single"));
    }

    @Test
    public void drawerAppsAreSeededToggledAndOrdered() throws InterruptedException {
        install("com.example.alpha", "Alpha", Intent.ACTION_MAIN);
        install("com.example.beta", "Beta", Intent.ACTION_MAIN);
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.example.alpha");
        Ac ac = open("select_app_multi", "");
        // An empty drawer starts with the default dialer.
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha")), prefs.getStringSet("appsDrawer", null));
        // The seeded dialer also gets priority 1.
        assertEquals(1, prefs.getInt("com.example.alpha_priority", -1));
        await(ac, 3);
        assertEquals("Alpha", label(ac, 0));
        // Row 1 is clicked once and row 2 twice, which adds and then removes it, so only Beta
        // joins the seeded Alpha.
        row(ac, 1).itemView.performClick();
        row(ac, 2).itemView.performClick();
        row(ac, 2).itemView.performClick();
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha", "com.example.beta")), prefs.getStringSet("appsDrawer", null));

        SwipeDragCallback callback = new SwipeDragCallback(ac.adapter);
        // Dragging is off (flags 0) until the order button is pressed, which also shows the save
        // button.
        assertEquals(0, callback.getMovementFlags(ac.recyclerView, row(ac, 1)));
        ac.findViewById(R.id.ac_order).performClick();
        assertEquals(View.VISIBLE, ac.saveButton.getVisibility());
        assertTrue(callback.getMovementFlags(ac.recyclerView, row(ac, 1)) != 0);
        // Moving row 1 to position 0 puts Beta before Alpha; saving writes priorities by the new
        // positions, hides the button and leaves ordering mode.
        callback.onMove(ac.recyclerView, row(ac, 1), row(ac, 0));
        ac.saveButton.performClick();
        assertEquals(View.GONE, ac.saveButton.getVisibility());
        assertFalse(ac.adapter.ordering);
        assertEquals(0, prefs.getInt("com.example.beta_priority", -1));
        assertEquals(1, prefs.getInt("com.example.alpha_priority", -1));

        // The next load lists the drawer apps first, in the saved order.
        Ac again = open("select_app_multi", "");
        await(again, 3);
        assertEquals("Beta", label(again, 0));
        assertEquals("Alpha", label(again, 1));
        // Beta's row is checked because it is in appsDrawer.
        assertTrue(((android.widget.CheckBox) row(again, 0).itemView.findViewById(R.id.app_check)).isChecked());
    }

    @Test
    public void searchNarrowsTheList() throws InterruptedException {
        install("com.example.alpha", "Alpha", Intent.ACTION_MAIN);
        install("com.example.beta", "Beta", Intent.ACTION_MAIN);
        Ac ac = open("select_app", "");
        await(ac, 3);
        EditText field = ac.findViewById(R.id.et_search);
        assertEquals(View.GONE, field.getVisibility());
        ac.findViewById(R.id.ac_search).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        // "BET" still finds "Beta", so the match ignores case.
        field.setText("BET");
        await(ac, 1);
        assertEquals("Beta", label(ac, 0));
        row(ac, 0).itemView.performClick();
        assertEquals("com.example.beta", prefs.getString("selectedApp", null));
        // An empty query brings back all three rows.
        field.setText("");
        await(ac, 3);
    }

    @Test
    public void iconPacksListsInstalledPacksOnly() throws InterruptedException {
        install("com.example.alpha", "Alpha", Intent.ACTION_MAIN);
        Ac ac = open("iconpacks", "");
        assertEquals(ac.getString(R.string.select_iconpack), ((android.widget.TextView) ac.findViewById(R.id.extend_title)).getText().toString());
        // Checked right after setup without waiting: only a package that answers
        // "org.adw.launcher.THEMES" counts as an icon pack, and none is installed yet.
        assertEquals(0, ac.adapter.getItemCount());

        install("com.example.pack", "Pack", "org.adw.launcher.THEMES");
        ac = open("iconpacks", "");
        await(ac, 1);
        assertEquals("Pack", label(ac, 0));
        row(ac, 0).itemView.performClick();
        // A click stores the pack's package name and closes the activity.
        assertEquals("com.example.pack", prefs.getString("iconPackPkg", null));
        assertTrue(ac.isFinishing());
    }
}
