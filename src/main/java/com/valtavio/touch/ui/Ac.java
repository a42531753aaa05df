/*
 * Activity that lists apps in one of several modes chosen by the intent extras select_app,
 * select_app_multi, iconpacks and suffix. On creation it seeds the appsDrawer preference set with
 * the default dialer and SMS apps if the set is empty. It then attaches an AppListAdapter to a
 * RecyclerView with drag and swipe support. The shared apps list is emptied on pause and refilled
 * on resume, either directly from installed icon packs or through a loader whose callbacks receive
 * this activity. startOrder and saveOrder toggle ordering mode, and saveOrder signals a settings
 * change through App.instance.
 */
package com.valtavio.touch.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppContextHolder;

import app.input.NotchTask;
import com.valtavio.touch.R;
import com.valtavio.touch.app.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.drawer.AppEntry;

import app.ui.AppListAdapter;

import app.ui.listeners.AppListLoaderCallbacks;
import notch.listeners.SearchTextWatcher;

import app.drawer.SwipeDragCallback;

public class Ac extends AppCompatActivity
{
    public String title;

    public static final int DEFAULT_MODE = 0;

    /**
     * Passed to the adapter in onCreate. After that it is only cleared and refilled in place,
     * never reassigned.
     */
    public final ArrayList<AppEntry> apps = new ArrayList<>();

    public AppListAdapter adapter;
    public RecyclerView recyclerView;
    public Button saveButton;
    public ItemTouchHelper mItemTouchHelper;
    /**
     * The value _single is treated the same as no suffix at all.
     */
    public String suffix;
    public EditText searchField;

    public boolean multiSelect;
    public boolean iconPacks;

    public void handleMenu(final View target)
    {
        if (target.getId() == R.id.menu_back)
        {
            super.onBackPressed();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 11 with RESULT_OK writes premium as true directly. Every other result is
        // ignored.
        if (requestCode == 11 && resultCode == RESULT_OK)
        {
            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putBoolean("premium",true).apply();
        }

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Draws behind the system bars. The NotchTask listener on the container receives the
        // window insets instead.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.ac);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        ViewCompat.setOnApplyWindowInsetsListener(container, new NotchTask(9, this));


        multiSelect = false;
        boolean select = false;
        int mode = DEFAULT_MODE;
        if (getIntent().hasExtra("select_app")) {
            select = getIntent().getBooleanExtra("select_app", false);
        }
        // Multi-select overrides single select. When select_app_multi is present, select is forced
        // to false even if select_app was true.
        if (getIntent().hasExtra("select_app_multi")) {
            multiSelect = getIntent().getBooleanExtra("select_app_multi", false);
            select = false;
        }
        iconPacks = false;
        // The presence of the iconpacks extra alone switches to mode 4 and to the icon-pack title.
        if (getIntent().hasExtra("iconpacks")) {
            getIntent().getBooleanExtra("iconpacks", false);
            iconPacks = true;
            mode = 4;
        }

        suffix = "";
        if (getIntent().hasExtra("suffix")) {
            suffix = getIntent().getStringExtra("suffix");
            if(suffix.equals("_single")) suffix = "";
        }
        // Title precedence: icon packs beat selection, which beats the default.
        title = getString(R.string.coloringbyapp);
        if (select || multiSelect)
            title = getString(R.string.enabled_apps);

        if (iconPacks) {
            title = getString(R.string.select_iconpack);
        }

        TextView tv = findViewById(R.id.extend_title);
        if(tv != null)tv.setText(title);


        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp.getBoolean("premium",false);

        // The stored set is copied before anything is added, because SharedPreferences does not
        // allow the set it returns to be modified.
        Set<String> apps2Sp = sp.getStringSet("appsDrawer", new HashSet<String>());


                final Set<String> apps = new HashSet<>();

                apps.addAll(apps2Sp);

                // Seeding runs only when nothing was saved. The default dialer gets priority 1 and
                // the default SMS app priority 0. Each lookup has its own try block, so a failure
                // in one still lets the other be added.
                if(apps.isEmpty()) {

                    try {
                        TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);

                        String defaultDialer = telecomManager.getDefaultDialerPackage();
                        if(defaultDialer != null){
                            apps.add(defaultDialer);
                            sp.edit().putInt(defaultDialer+"_priority",1).apply();
                        }
                    } catch (Exception e) {

                    }					// No dialer app found or error occurred


                    try {
                        String defaultSmsPackageName = null;
                        defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
                        if(defaultSmsPackageName != null) {
                            apps.add(defaultSmsPackageName);
                            sp.edit().putInt(defaultSmsPackageName+"_priority",0).apply();
                        }
                    } catch (Exception e) {

                    }
                    // Written even when both lookups fail. That stores an empty set, so seeding is
                    // tried again on the next launch.
                    sp.edit().putStringSet("appsDrawer",apps).apply();
                    App.instance.markSettingsChanged();
                }



        searchField = (EditText) findViewById(R.id.et_search);

        saveButton = findViewById(R.id.saveordering);


        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setItemAnimator(null);
        {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // Icon-pack mode is also passed as a selection mode, through select || iconPacks.
            adapter = new AppListAdapter(Ac.this, this.apps, select || iconPacks, multiSelect, mode, suffix, this);

            SwipeDragCallback dragSwipe = new SwipeDragCallback(adapter);

            mItemTouchHelper = new ItemTouchHelper(dragSwipe);

            mItemTouchHelper.attachToRecyclerView(recyclerView);


        }

        searchField.addTextChangedListener(new SearchTextWatcher(this,4));

    }



    @Override
    public final void onPause()
    {
        // Clearing first and then detaching the adapter leaves nothing bound while paused.
        // onResume reattaches the adapter and refills the list.
        apps.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(null);



        super.onPause();
    }


    @Override
    public final void onResume()
    {
        super.onResume();


        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        if(iconPacks){

            // Icon packs are listed synchronously. Each package becomes an AppEntry labelled with
            // its application label, or with its package name when PackageManager cannot find it.
            AppContextHolder holder = new AppContextHolder(27);

            holder.context = this;

            Map<String, String>    thePackages = holder.getIconPacks();

            Iterator<Map.Entry<String,String>> iter = thePackages.entrySet().iterator();
            apps.clear();
            while (iter.hasNext()) {
                Map.Entry<String,String> entry = iter.next();
                String pkg = entry.getKey();

                String label = pkg;
                try{
                    PackageManager   pm = getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo( pkg, PackageManager.GET_META_DATA );
                    label = ai.loadLabel(pm).toString();
                }catch(final PackageManager.NameNotFoundException e){

                }

                apps.add(new AppEntry( label,pkg));
            }


            adapter.notifyDataSetChanged();

            // Returns so that no loader runs in icon-pack mode.
            return;
        }

        apps.clear();
        adapter.notifyDataSetChanged();


            // Loader id 3 is used for multi-select and 0 otherwise. initLoader reuses an existing
            // loader with the same id rather than creating a new one.
            getLoaderManager().initLoader(multiSelect ? 3 : 0, new Bundle(), new AppListLoaderCallbacks(this));




    }

    /**
     * Shows the save button and puts the adapter into ordering mode. saveOrder reverses both
     * changes.
     */
    public void startOrder(final View v){


        saveButton.setVisibility(View.VISIBLE);




        adapter.ordering = true;
        adapter.notifyDataSetChanged();



    }

    public void saveOrder(final View v){
        saveButton.setVisibility(View.GONE);
        adapter.ordering = false;
        adapter.notifyDataSetChanged();
        // Stamps settingsPref so that readers notice the new order.
        App.instance.markSettingsChanged();
    }


    public void search(final View v){
        searchField.setVisibility(View.VISIBLE);
    }


}
