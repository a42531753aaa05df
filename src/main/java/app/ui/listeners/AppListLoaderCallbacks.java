package app.ui.listeners;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import app.drawer.AppEntry;
import app.drawer.AppListLoader;

import com.valtavio.touch.ui.Ac;

import java.util.List;

/**
 * Loads Ac's app list in the background: loader 0 puts apps with notifications enabled first,
 * loader 3 (drawer selection) the drawer apps. A finished load fills ac.apps and applies the
 * current search text again.
 */
public final class AppListLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<AppEntry>> {
    public final Ac ac;

    public AppListLoaderCallbacks(Ac ac) {
        this.ac = ac;
    }

    @Override
    public final Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
        return new AppListLoader(this.ac);
    }

    @Override
    public final void onLoadFinished(Loader<List<AppEntry>> loader, List<AppEntry> data) {
        this.ac.apps.clear();
        this.ac.apps.addAll(data);
        this.ac.adapter.filter.filter(this.ac.searchField.getText().toString());
    }

    @Override
    public final void onLoaderReset(Loader<List<AppEntry>> loader) {
        this.ac.apps.clear();
        this.ac.adapter.notifyDataSetChanged();
    }
}
