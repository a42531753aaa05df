package com.valtavio.touch.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppContextHolder;

import com.google.android.gms.internal.play_billing.p1_2;
import com.valtavio.touch.R;
import com.valtavio.touch.app.App;

import d.k_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import model.AppEntry;

import o0.r_2;
import o0.s_2;
import o0.v_2;
import o0.w_2;

import u0.h0_2;

import applist.DragSwipeController;

import app.ui.listeners.AppListLoaderCallbacks;
import app.ui.listeners.SafeLinearLayoutManager;
import app.ui.listeners.FieldTextWatcher;

import z.a0_2;

import app.drawer.SwipeDragCallback;

public class Ac extends k_2
{
    public String title;

    public static final int DEFAULT_MODE = 0;

    public final ArrayList<AppEntry> apps = new ArrayList<>();

    public DragSwipeController adapter;
    public RecyclerView recyclerView;
    public Button saveButton;
    public w_2 mItemTouchHelper;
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

        if (requestCode == 11 && resultCode == RESULT_OK)
        {
            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putBoolean("premium",true).apply();
        }

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        h0_2.q(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.ac);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        WeakHashMap viewMap = z.h0_2.a;
        a0_2.i(container, new p1_2(9));


        multiSelect = false;
        boolean select = false;
        int DEFAULT_MODE2 = DEFAULT_MODE;
        if (getIntent().hasExtra("select_app")) {
            select = getIntent().getBooleanExtra("select_app", false);
        }
        if (getIntent().hasExtra("select_app_multi")) {
            multiSelect = getIntent().getBooleanExtra("select_app_multi", false);
            select = false;
        }
        iconPacks = false;
        if (getIntent().hasExtra("iconpacks")) {
            getIntent().getBooleanExtra("iconpacks", false);
            iconPacks = true;
            DEFAULT_MODE2 = 4;
        }

        suffix = "";
        if (getIntent().hasExtra("suffix")) {
            suffix = getIntent().getStringExtra("suffix");
            if(suffix.equals("_single")) suffix = "";
        }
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

        Set<String> apps2Sp = sp.getStringSet("appsDrawer", new HashSet<String>());


                final Set<String> apps = new HashSet<>();

                apps.addAll(apps2Sp);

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
                    sp.edit().putStringSet("appsDrawer",apps).apply();
                    App.instance.markSettingsChanged();
                }



        searchField = (EditText) findViewById(R.id.et_search);

        saveButton = findViewById(R.id.saveordering);


        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setItemAnimator(null);
        {
            final SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager();
            recyclerView.setLayoutManager(layoutManager);

            adapter = new DragSwipeController(Ac.this, this.apps, select || iconPacks, multiSelect, DEFAULT_MODE2, suffix, this);

            SwipeDragCallback dragSwipe = new SwipeDragCallback(adapter);

            mItemTouchHelper = new w_2(dragSwipe);

            // attach the touch helper to the list, detaching it from any previous one
            RecyclerView attached = mItemTouchHelper.q;
            if (attached != recyclerView) {
                r_2 itemTouchListener = mItemTouchHelper.y;
                if (attached != null) {
                    attached.T(mItemTouchHelper);
                    RecyclerView previous = mItemTouchHelper.q;
                    previous.q.remove(itemTouchListener);
                    if (previous.r == itemTouchListener) {
                        previous.r = null;
                    }
                    ArrayList attachListeners = mItemTouchHelper.q.C;
                    if (attachListeners != null) {
                        attachListeners.remove(mItemTouchHelper);
                    }
                    ArrayList recoverAnimations = mItemTouchHelper.p;
                    for (int index = recoverAnimations.size() - 1; index >= 0; index--) {
                        s_2 animation = (s_2) recoverAnimations.get(0);
                        animation.g.cancel();
                        mItemTouchHelper.m.d(animation.e);
                    }
                    recoverAnimations.clear();
                    mItemTouchHelper.v = null;
                    VelocityTracker velocityTracker = mItemTouchHelper.s;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        mItemTouchHelper.s = null;
                    }
                    v_2 gestureListener = mItemTouchHelper.x;
                    if (gestureListener != null) {
                        gestureListener.a = false;
                        mItemTouchHelper.x = null;
                    }
                    if (mItemTouchHelper.w != null) {
                        mItemTouchHelper.w = null;
                    }
                }
                mItemTouchHelper.q = recyclerView;
                if (recyclerView != null) {
                    Resources resources = recyclerView.getResources();
                    mItemTouchHelper.f = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity);
                    mItemTouchHelper.g = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity);
                    ViewConfiguration.get(mItemTouchHelper.q.getContext()).getScaledTouchSlop();
                    mItemTouchHelper.q.f(mItemTouchHelper);
                    mItemTouchHelper.q.q.add(itemTouchListener);
                    RecyclerView current = mItemTouchHelper.q;
                    if (current.C == null) {
                        current.C = new ArrayList<>();
                    }
                    current.C.add(mItemTouchHelper);
                    mItemTouchHelper.x = new v_2(mItemTouchHelper);
                    Context context = mItemTouchHelper.q.getContext();
                    v_2 gestureListener = mItemTouchHelper.x;
                    mItemTouchHelper.w = new w1.a_2(context, gestureListener);
                }
            }


        }

        searchField.addTextChangedListener(new FieldTextWatcher(this,3));

    }



    @Override
    public final void onPause()
    {
        apps.clear();
        adapter.b();
        recyclerView.setAdapter(null);



        super.onPause();
    }


    @Override
    public final void onResume()
    {
        super.onResume();


        recyclerView.setAdapter(adapter);

        adapter.b();

        if(iconPacks){

            AppContextHolder holder = new AppContextHolder(27);

            holder.context = this;

            Map<String, String>    thePackages = holder.getIconPacks();

            Iterator<Map.Entry<String,String>> iter = thePackages.entrySet().iterator();
            apps.clear();
            while (iter.hasNext()) {
                Map.Entry<String,String> entry = iter.next();
                String s = entry.getKey();

                String pkg = s;
                try{
                    PackageManager   pm = getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo( pkg, PackageManager.GET_META_DATA );
                    String l =  ai.loadLabel(pm).toString();
                    s = l;
                }catch(final PackageManager.NameNotFoundException e){

                }

                apps.add(new AppEntry( s,pkg));
            }


            adapter.b();

            return;
        }

        apps.clear();
        adapter.b();


            int defEnabledBits = 0;

            getLoaderManager().initLoader(multiSelect ? 3 : defEnabledBits, new Bundle(), new AppListLoaderCallbacks(this));




    }

    public void startOrder(final View v){


        saveButton.setVisibility(View.VISIBLE);




        adapter.ordering = true;
        adapter.b();



    }

    public void saveOrder(final View v){
        saveButton.setVisibility(View.GONE);
        adapter.ordering = false;
        adapter.b();
        App.instance.markSettingsChanged();
    }


    public void search(final View v){
        searchField.setVisibility(View.VISIBLE);
    }


}
