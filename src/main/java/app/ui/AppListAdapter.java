/*
 * Shows app entries in a RecyclerView and turns taps and drags into preference writes. The
 * constructor takes the full list, which shown refers to until the filter swaps in a narrowed
 * copy, or the full list again for empty text, and rebinds every row. Each bind and click reads
 * the default SharedPreferences afresh, so checkboxes follow the stored "appsDrawer" set. Row
 * clicks reach onRowClick, and drags call onItemMove, which reorders shown in place before
 * rewriting priorities.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawer.AppEntry;

import com.valtavio.touch.R;
import com.valtavio.touch.app.App;
import com.valtavio.touch.ui.Ac;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The Ac list: one row per entry of apps (or of shown, while a search narrows it). A tap picks the
 * app a gesture launches ("selectedApp" + suffix), picks the icon pack (mode 4, "iconPackPkg"), or
 * with multiSelect adds the app to or removes it from the drawer set "appsDrawer". While ordering,
 * rows are dragged (SwipeDragCallback) and every move stores the drawer apps' order as
 * "<package>_priority".
 */
public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Row> {
    public final Context context;
    public final ArrayList<AppEntry> apps;
    /**
     * Either the apps list itself (unfiltered) or a copy from the filter, so reorders from
     * onItemMove reach apps only in the first case.
     */
    public List<AppEntry> shown;
    public final boolean select;
    public final boolean multiSelect;
    /**
     * Value 4 makes a tap store the icon pack instead of a gesture app.
     */
    public final int mode;
    /**
     * Appended to "selectedApp" to form the key a tap writes; suffix "_double" would give
     * "selectedApp_double".
     */
    public final String suffix;
    public final Ac owner;
    public boolean ordering;

    /** Keeps the entries whose label holds the text, ignoring case; empty text shows all. */
    public final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            // Starts as the full list, so null or empty text restores it unfiltered;
            // performFiltering runs off the main thread, so the loop walks a copy of apps.
            List<AppEntry> found = apps;
            if (text != null && text.length() > 0) {
                String part = text.toString().toLowerCase(Locale.getDefault());
                found = new ArrayList<>();
                for (AppEntry entry : new ArrayList<>(apps)) {
                    // Match in the default locale after lowercasing both sides: text "MAP" matches
                    // the label "Maps".
                    if (entry.label.toLowerCase(Locale.getDefault()).contains(part)) {
                        found.add(entry);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence text, FilterResults results) {
            shown = (List<AppEntry>) results.values;
            notifyDataSetChanged();
        }
    };

    public AppListAdapter(Context context, ArrayList<AppEntry> apps, boolean select, boolean multiSelect, int mode, String suffix, Ac owner) {
        this.context = context;
        this.apps = apps;
        this.shown = apps;
        this.select = select;
        this.multiSelect = multiSelect;
        this.mode = mode;
        this.suffix = suffix;
        this.owner = owner;
    }

    public final SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
    }

    @Override
    public final int getItemCount() {
        return this.shown.size();
    }

    @Override
    public final Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.ac_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(Row row, int position) {
        AppEntry entry = this.shown.get(position);
        row.label.setText(entry.label);
        try {
            // A package that is no longer installed leaves the row without an icon instead of
            // failing the bind.
            row.icon.setImageDrawable(this.context.getPackageManager().getApplicationIcon(entry.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            row.icon.setImageDrawable(null);
        }
        row.check.setVisibility(this.multiSelect ? View.VISIBLE : View.GONE);
        // The checked state comes from the stored set, so after a toggle the notifyItemChanged
        // rebind is what updates the box.
        row.check.setChecked(prefs().getStringSet("appsDrawer", new HashSet<String>()).contains(entry.packageName));
    }

    public final void onRowClick(int position) {
        // A tap on a row with no adapter position, such as one being removed, is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String pkg = this.shown.get(position).packageName;
        SharedPreferences sp = prefs();
        // select takes precedence over multiSelect; with both false a tap does nothing.
        if (this.select) {
            // The ternary binds looser than +, so mode 4 writes "iconPackPkg" and any other mode
            // writes "selectedApp" plus suffix; finishing the owner then closes the list.
            sp.edit().putString(this.mode == 4 ? "iconPackPkg" : "selectedApp" + this.suffix, pkg).apply();
            App.instance.markSettingsChanged();
            this.owner.finish();
        } else if (this.multiSelect) {
            // A copy: the set getStringSet returns must not be changed.
            Set<String> drawer = new HashSet<>(sp.getStringSet("appsDrawer", new HashSet<String>()));
            // remove succeeds only if the app was in the set; otherwise it is added, so two taps
            // restore the original set.
            if (!drawer.remove(pkg)) {
                drawer.add(pkg);
            }
            sp.edit().putStringSet("appsDrawer", drawer).apply();
            App.instance.markSettingsChanged();
            notifyItemChanged(position);
        }
    }

    /** Moves a dragged row and stores the new order of the drawer apps, first as 0. */
    public final void onItemMove(int from, int to) {
        // Removing, then inserting at to, works in both directions: moving 0 to 2 in [A, B, C]
        // gives [B, C, A].
        this.shown.add(to, this.shown.remove(from));
        notifyItemMoved(from, to);
        SharedPreferences sp = prefs();
        Set<String> drawer = sp.getStringSet("appsDrawer", new HashSet<String>());
        SharedPreferences.Editor editor = sp.edit();
        // Only drawer apps are counted, in shown order: with [A, B, C] and A and C in the drawer,
        // A gets 0 and C gets 1; entries hidden by a filter keep their old values.
        int priority = 0;
        for (AppEntry entry : this.shown) {
            if (drawer.contains(entry.packageName)) {
                editor.putInt(entry.packageName + "_priority", priority++);
            }
        }
        editor.apply();
    }

    public final class Row extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;
        public final TextView label;
        public final CheckBox check;

        public Row(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.app_icon);
            this.label = itemView.findViewById(R.id.app_label);
            this.check = itemView.findViewById(R.id.app_check);
            // Each row is its own listener and passes the current adapter position, not the one it
            // was bound at.
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            onRowClick(getAdapterPosition());
        }
    }
}
