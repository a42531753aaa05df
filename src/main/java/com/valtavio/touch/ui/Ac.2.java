package com.valtavio.touch.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.w0_2;
import androidx.recyclerview.widget.RecyclerView;

import viewcompat.InsetsHelper;
import viewcompat.InsetsListener;
import viewcompat.ViewTagStore;

import adapter.FilterableAdapter;

import callbacks.DragCallback;

import app.billing.EdgeToEdgeHelper;
import util.IconPackProvider;

import com.valtavio.touch.R;
import com.valtavio.touch.app.App;

import base.BaseActivity;

import listeners.AppsLoaderCallbacks;
import listeners.ListLayoutManager;
import notch.listeners.SearchTextWatcher;

import model.AppEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import touchhelper.DragGestureListener;
import touchhelper.DragHelper;
import touchhelper.DragTouchListener;
import touchhelper.SwipeAnimation;

public class Ac extends BaseActivity {

    public static final int DEFAULT_MODE;
    public FilterableAdapter adapter;
    public RecyclerView appsView;
    public String titleText;
    public EditText searchField;
    public String suffix;
    public DragHelper itemTouchHelper;
    public boolean multiSelect;
    public boolean iconPackMode;

    public Button saveButton;
    public final ArrayList apps;

    static {
        DEFAULT_MODE = 0;
    }

    public Ac() {
        this.apps = new ArrayList();
    }

    public void handleMenu(View menu) {
        if (menu.getId() == R.id.menu_back) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 11 && i2 == -1) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("premium", true).apply();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdgeHelper.apply(getWindow());
        getWindow().addFlags(768);
        setContentView(R.layout.ac);
        RelativeLayout main = (RelativeLayout) findViewById(R.id.container);
        InsetsListener listener = new InsetsListener(6);
        WeakHashMap tagStore = ViewTagStore.tags;
        InsetsHelper.setOnApplyWindowInsetsListener(main, listener);
        ArrayList arrayList = this.apps;
        boolean appSelect = false;
        int i = 0;
        iconPackMode = false;
        multiSelect = false;
        if (getIntent().hasExtra("select_app")) {
            appSelect = getIntent().getBooleanExtra("select_app", false);
        }
        if (getIntent().hasExtra("select_app_multi")) {
            multiSelect = getIntent().getBooleanExtra("select_app_multi", false);
            appSelect = false;
        }
        if (getIntent().hasExtra("iconpacks")) {
            getIntent().getBooleanExtra("iconpacks", false);
            iconPackMode = true;
            i = 4;
        }
        this.suffix = "";
        if (getIntent().hasExtra("suffix")) {
            this.suffix = getIntent().getStringExtra("suffix");
            if (this.suffix.equals("_single")) {
                this.suffix = "";
            }
        }
        this.titleText = getString(R.string.coloringbyapp);
        if (appSelect || this.multiSelect) {
            this.titleText = getString(R.string.enabled_apps);
        }
        if (iconPackMode) {
            this.titleText = getString(R.string.select_iconpack);
        }
        TextView title = (TextView) findViewById(R.id.extend_title);
        if (title != null) {
            title.setText(this.titleText);
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premium", false);
        Set SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet("appsDrawer", new HashSet());
        HashSet hashSet = new HashSet();
        hashSet.addAll(SP);
        if (hashSet.isEmpty()) {
            try {
                String defaultDialPackage = ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage();
                if (defaultDialPackage != null) {
                    hashSet.add(defaultDialPackage);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(defaultDialPackage + "_priority", 1).apply();
                }
            } catch (Exception e) {
            }
            try {
                String defaultMessPackage = Telephony.Sms.getDefaultSmsPackage(this);
                if (defaultMessPackage != null) {
                    hashSet.add(defaultMessPackage);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(defaultMessPackage + "_priority", 0).apply();
                }
            } catch (Exception e2) {
            }
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putStringSet("appsDrawer", hashSet).apply();
            App.instance.markSettingsChanged();
        }
        this.saveButton = (Button) findViewById(R.id.saveordering);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        this.appsView = rv;
        rv.setItemAnimator(null);
        this.appsView.setLayoutManager(new ListLayoutManager());
        if (appSelect || iconPackMode) {
            appSelect = true;
        } else {
            appSelect = false;
        }
        this.adapter = new FilterableAdapter(this, arrayList, appSelect, this.multiSelect, i, this.suffix, this);

        DragCallback dragCallback = new DragCallback(this.adapter);
        this.itemTouchHelper = new DragHelper(dragCallback);
        RecyclerView recyclerView = this.appsView;
        RecyclerView recyclerView2 = this.itemTouchHelper.recyclerView;
        if (recyclerView2 != recyclerView) {
            DragTouchListener touchListener = this.itemTouchHelper.touchListener;
            if (recyclerView2 != null) {
                recyclerView2.T(this.itemTouchHelper);
                recyclerView2 = this.itemTouchHelper.recyclerView;
                recyclerView2.q.remove(touchListener);
                if (recyclerView2.r == touchListener) {
                    recyclerView2.r = null;
                }
                if (this.itemTouchHelper.recyclerView.C != null) {
                    this.itemTouchHelper.recyclerView.C.remove(this.itemTouchHelper);
                }
                for (i = this.itemTouchHelper.animations.size() - 1; i >= 0; i--) {
                    SwipeAnimation animation = (SwipeAnimation) this.itemTouchHelper.animations.get(0);
                    animation.animator.cancel();
                    this.itemTouchHelper.callback.clearView(animation.viewHolder);
                }
                this.itemTouchHelper.animations.clear();
                this.itemTouchHelper.overdrawChild = null;
                if (this.itemTouchHelper.velocityTracker != null) {
                    this.itemTouchHelper.velocityTracker.recycle();
                    this.itemTouchHelper.velocityTracker = null;
                }
                if (this.itemTouchHelper.gestureListener != null) {
                    this.itemTouchHelper.gestureListener.reactToLongPress = false;
                    this.itemTouchHelper.gestureListener = null;
                }
                if (this.itemTouchHelper.gestureDetector != null) {
                    this.itemTouchHelper.gestureDetector = null;
                }
            }
            this.itemTouchHelper.recyclerView = recyclerView;
            if (this.itemTouchHelper.recyclerView != null) {
                Resources resources = this.itemTouchHelper.recyclerView.getResources();
                this.itemTouchHelper.swipeEscapeVelocity = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity);
                this.itemTouchHelper.maxSwipeVelocity = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity);
                ViewConfiguration.get(this.itemTouchHelper.recyclerView.getContext()).getScaledTouchSlop();
                this.itemTouchHelper.recyclerView.f(this.itemTouchHelper);
                this.itemTouchHelper.recyclerView.q.add(touchListener);
                recyclerView2 = this.itemTouchHelper.recyclerView;
                if (recyclerView2.C == null) {
                    recyclerView2.C = new ArrayList();
                }
                recyclerView2.C.add(this.itemTouchHelper);
                this.itemTouchHelper.gestureListener = new DragGestureListener(this.itemTouchHelper);
                this.itemTouchHelper.gestureDetector = new w0_2(this.itemTouchHelper.recyclerView.getContext(), this.itemTouchHelper.gestureListener);
            }
        }
        EditText rv22 = (EditText) findViewById(R.id.et_search);
        this.searchField = rv22;
        rv22.addTextChangedListener(
                new SearchTextWatcher(this, 4));

    }

    @Override
    public final void onPause() {
        this.apps.clear();
        this.adapter.b();
        this.appsView.setAdapter(null);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.appsView.setAdapter(this.adapter);
        this.adapter.b();
        if (iconPackMode) {
            IconPackProvider provider = new IconPackProvider(8);
            provider.context = this;
            Iterator it = provider.loadIconPacks().entrySet().iterator();
            this.apps.clear();
            while (it.hasNext()) {
                String packageName = (String) ((Map.Entry) it.next()).getKey();
                String str2;
                try {
                    PackageManager packageManager = getPackageManager();
                    str2 = packageManager.getApplicationInfo(packageName, 128).loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException ex) {
                    str2 = packageName;
                }

                this.apps.add(new AppEntry(str2, packageName));

            }
            this.adapter.b();
        } else {
            this.apps.clear();
            this.adapter.b();
            getLoaderManager().initLoader(multiSelect ? 3 : 0, new Bundle(), new AppsLoaderCallbacks(this));
        }
    }

    public void saveOrder(View view) {
        this.saveButton.setVisibility(View.GONE);
        FilterableAdapter filterableAdapter = this.adapter;
        filterableAdapter.reorderMode = false;
        filterableAdapter.b();
        App.instance.markSettingsChanged();
    }

    public void search(View view) {
        this.searchField.setVisibility(View.VISIBLE);
    }

    public void startOrder(View view) {
        this.saveButton.setVisibility(View.VISIBLE);
        FilterableAdapter filterableAdapter = this.adapter;
        filterableAdapter.reorderMode = true;
        filterableAdapter.b();
    }

}
