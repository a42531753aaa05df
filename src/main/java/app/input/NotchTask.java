package app.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.valtavio.touch.app.App;
import com.valtavio.touch.ui.SaNotch;

import common.DebugLog;

import compat.InsetsCompat;
import compat.Task;

import events.LogItem;

import graphics.Insets;

import java.util.Iterator;
import java.util.List;

import scheduling.Dispatch;

import storage.LogStorage;

import store.EventStore;

import sync.InsetsListener;

public final class NotchTask implements Task, InsetsListener {
  public final int kind;
  public final Object payload;

  public NotchTask(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final Object call() {
    int kind = this.kind;
    Object payload = this.payload;
    switch (kind) {
      // Clears dropped-event rows and stamps the upload time in one transaction, so both happen or
      // neither does.
      case 3:
        EventStore eventStore = (EventStore) payload;
        LogStorage storage = eventStore.storage;
        SQLiteDatabase database = storage.openDatabase();
        database.beginTransaction();
        try {
          database.compileStatement("DELETE FROM log_event_dropped")
              .execute();
          database.compileStatement(
              "UPDATE global_log_event_state SET last_metrics_upload_ms=" + storage.clock.now())
              .execute();
          database.setTransactionSuccessful();
          database.endTransaction();
        } catch (Throwable e) {
          database.endTransaction();
          throw e;
        }
        return null;
      // Every kind other than 3 expects a Dispatch payload and hands each queried item to its
      // listener.
      default:
        Dispatch dispatch = (Dispatch) payload;
        Iterable<LogItem> items = (Iterable<LogItem>) ((LogStorage) dispatch.source).query(new DebugLog(14));
        Iterator<LogItem> it = items.iterator();
        while (it.hasNext()) {
          LogItem item = it.next();
          ((compat.Listener) dispatch.listener).process(item, 1, false);
        }
        return null;
    }
  }

  @Override
  public final InsetsCompat onApplyWindowInsets(View view, InsetsCompat windowInsets) {
    // This path expects the payload to be the SaNotch activity.
    SaNotch activity = (SaNotch) this.payload;


    int autoValue = SaNotch.AUTO_VALUE;
    Insets insets = windowInsets.impl.getInsets(647);

    // Cutout detection runs only once: the flag written below stops later passes, and third mode
    // skips it entirely.
    if (!activity.thirdMode && !PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("screenValueSeteee", false)) {
      boolean screenValTemp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("screenValueSet", false);
      boolean secondModeValueSet = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("screenValueSetee", false);
      boolean thirdModeValueSet = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("screenValueSeteee", false);

      if (!thirdModeValueSet) {

        SharedPreferences sharedPreferenc;
        SharedPreferences.Editor editor;
        DisplayCutout displayCutout = null;
        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Falls back to display 0 through DisplayManager when the window manager has no default
        // display.
        if (display == null) {
          DisplayManager displayManager = (DisplayManager)activity.getSystemService(Context.DISPLAY_SERVICE);
          display = displayManager.getDisplay(0);
        }
        if (display != null) {
          try {
            displayCutout = display.getCutout();
          } catch (Throwable t) {
            if (activity.getWindow() != null && activity.getWindow().getDecorView() != null &&
                    activity.getWindow().getDecorView().getRootWindowInsets() != null) {
              displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            }
          }
        }
        // Second fallback for a display that returned no cutout.
        if (displayCutout == null && activity.getWindow() != null && activity.getWindow().getDecorView() != null && activity.getWindow().getDecorView().getRootWindowInsets() != null) {
          displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        }
        if (displayCutout != null) {
          List<Rect> boundingRects = displayCutout.getBoundingRects();
          // A cutout with no bounding rects writes no isnotch value at all.
          if (boundingRects != null && !boundingRects.isEmpty()) {
            int width;

            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putBoolean("isnotch", true).apply();
            width = activity.getResources().getDisplayMetrics().widthPixels;
            // Every rect writes the same keys, so the last rect's values are the ones kept.
            for (Rect rect : boundingRects) {
              sharedPreferenc = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
              editor = sharedPreferenc.edit();
              editor.putInt("notchTop", rect.top);
              editor.putInt("notchLeft", rect.left);
              editor.putInt("notchBottom", rect.bottom);
              editor.putInt("notchwidth", rect.width());
              editor.putInt("notchhight", rect.height());
              editor.putFloat("notchTop_dp", activity.pxToDp(rect.top));
              editor.putFloat("notchLeft_dp", activity.pxToDp(rect.left));
              editor.putFloat("notchBottom_dp", activity.pxToDp(rect.bottom));
              editor.putFloat("notchwidth_dp", activity.pxToDp(rect.width()));
              editor.putFloat("notchhight_dp", activity.pxToDp(rect.height()));

              // With width 1080, left > 720 marks the notch as right and left < 270 as left;
              // anything between is centred.
              if (rect.left > width / 2 + width / 6) {
                editor.putInt("notch_position", 1);
              } else if (rect.left < width / 4) {
                editor.putInt("notch_position", -1);
              } else {
                editor.putInt("notch_position", 0);
                // The default placing is set only while neither earlier mode has stored a value.
                if (!screenValTemp && !secondModeValueSet) {
                  editor.putInt("placing", 5);
                }

                editor.putInt("size", 1);
              }

              // apply() updates the in-memory preferences at once, so loadSettings below already
              // sees these values.
              editor.apply();
            }
          }
        } else {
          PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putBoolean("isnotch", false).apply();
        }
        App.instance.markSettingsChanged();

        // Marks detection as done so later inset passes skip it.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putBoolean("screenValueSeteee", true).apply();
        activity.loadSettings();
      }
    }



    // Pads the view by the system insets; returning CONSUMED keeps them from reaching child views.
    view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
    return InsetsCompat.CONSUMED;
  }
}
