package app.ui.listeners;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.valtavio.touch.app.App;
import com.valtavio.touch.ui.SaNotch;

import java.util.List;

/**
 * Mode 0 only closes the screen. Any other mode fills in notch settings from the device: by
 * manufacturer in third mode, otherwise from the display cutout.
 */
public final class NotchDetectClickListener implements View.OnClickListener {
    public final int mode;
    public final SaNotch notch;

    public NotchDetectClickListener(SaNotch notch, int mode) {
        this.mode = mode;
        this.notch = notch;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                this.notch.finish();
                return;
            default:
                int back = 1;
                // Third mode persists size, bottom and back, then reads them back into the SaNotch
                // fields before the views are redrawn.
                if (notch.thirdMode) {
                    int statusBarHeight = SaNotch.getStatusBarHeight(notch);
                    String manufacturer = Build.MANUFACTURER;
                    boolean isSamsung = manufacturer.equalsIgnoreCase("samsung");
                    boolean isPixel = manufacturer.equalsIgnoreCase("pixel") || manufacturer.equalsIgnoreCase("google");
                    boolean isXiaomi = manufacturer.equalsIgnoreCase("xiaomi");
                    int size = SaNotch.dpToPx(notch, 48);
                    // The bottom edge sits one notch size below the status bar. For example, a 63
                    // px bar with 48 dp at density 3 (144 px) gives 207 px.
                    int bottom = statusBarHeight + size;
                    if (isSamsung) {
                        int sdk = Build.VERSION.SDK_INT;
                        // On Samsung with SDK 35 and up, the size is 59 dp, bottom gets an extra 3
                        // dp, and back becomes 0.
                        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                            size = SaNotch.dpToPx(notch, 59);
                            bottom = SaNotch.dpToPx(notch, 3) + (statusBarHeight + size);
                            back = 0;
                        } else {
                            if (sdk < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && sdk < Build.VERSION_CODES.TIRAMISU) {
                                size = SaNotch.dpToPx(notch, 40);
                            } else {
                                size = SaNotch.dpToPx(notch, 40);
                            }
                            bottom = statusBarHeight + size;
                        }
                    } else if (isPixel) {
                        size = SaNotch.dpToPx(notch, 40);
                        bottom = statusBarHeight + size;
                        back = 2;
                    } else {
                        if (isXiaomi) {
                            size = SaNotch.dpToPx(notch, 24);
                            bottom = statusBarHeight + size;
                        }
                        // All manufacturers other than Samsung and Pixel get back 3. Xiaomi
                        // differs only in its 24 dp size.
                        back = 3;
                    }
                    PreferenceManager.getDefaultSharedPreferences(notch.getApplicationContext()).edit().putInt("size3rd", size).apply();
                    PreferenceManager.getDefaultSharedPreferences(notch.getApplicationContext()).edit().putInt("bottom3rd", bottom).apply();
                    PreferenceManager.getDefaultSharedPreferences(notch.getApplicationContext()).edit().putInt("back3rd", back).apply();
                    // apply() updates the in-memory preferences at once, so these reads return the
                    // values just written. The defaults only matter if the write is lost.
                    notch.thirdSize = PreferenceManager.getDefaultSharedPreferences(notch.getApplicationContext()).getInt("size3rd", size);
                    notch.thirdFar = PreferenceManager.getDefaultSharedPreferences(notch.getApplicationContext()).getInt("bottom3rd", bottom);
                    notch.thirdShape = PreferenceManager.getDefaultSharedPreferences(notch.getApplicationContext()).getInt("back3rd", back);
                    notch.refreshUi();
                    App.instance.markSettingsChanged();
                    return;
                }
                DisplayCutout displayCutout;
                // If the window manager returns no display, display 0 (the default display) is
                // fetched through DisplayManager.
                Display defaultDisplay = ((WindowManager) notch.getSystemService("window")).getDefaultDisplay();
                if (defaultDisplay == null) {
                    defaultDisplay = ((DisplayManager) notch.getSystemService("display")).getDisplay(Display.DEFAULT_DISPLAY);
                }
                if (defaultDisplay != null) {
                    // Display.getCutout() exists only from API 29. Any Throwable here, including a
                    // missing method, falls back to the root window insets.
                    try {
                        displayCutout = defaultDisplay.getCutout();
                    } catch (Throwable th) {
                        if (notch.getWindow() != null && notch.getWindow().getDecorView() != null
                                && notch.getWindow().getDecorView().getRootWindowInsets() != null) {
                            displayCutout = notch.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                        } else {
                            displayCutout = null;
                        }
                    }
                } else {
                    displayCutout = null;
                }
                // Fall back to the window insets when the display reports no cutout
                if (displayCutout == null && notch.getWindow() != null && notch.getWindow().getDecorView() != null
                        && notch.getWindow().getDecorView().getRootWindowInsets() != null) {
                    displayCutout = notch.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                }
                if (displayCutout != null) {
                    List<Rect> boundingRects = displayCutout.getBoundingRects();
                    if (boundingRects != null && !boundingRects.isEmpty()) {
                        int widthPixels = notch.getResources().getDisplayMetrics().widthPixels;
                        for (Rect rect : boundingRects) {
                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(notch.getApplicationContext()).edit();
                            // Right side (1) means left edge past 2/3 of the width, left side (-1)
                            // means under 1/4, otherwise centre (0). With a width of 1080, that
                            // gives 720 and 270. Each rect overwrites the key, so the last rect
                            // decides.
                            if (rect.left > (widthPixels / 6) + (widthPixels / 2)) {
                                edit.putInt("notch_position", 1);
                            } else if (rect.left < widthPixels / 4) {
                                edit.putInt("notch_position", -1);
                            } else {
                                edit.putInt("notch_position", 0);
                            }
                            edit.apply();
                        }
                    }
                }
                // These touch defaults are written whether or not a cutout was found.
                notch.saveIntPref("touchSide", 16);
                notch.saveIntPref("touchHeight", 8);
                notch.loadSettings();
                return;
        }
    }
}
