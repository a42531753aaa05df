package device;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Telephony;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.WindowManager;

import com.valtavio.touch.lock.tas;

import java.util.List;

/**
 * Service task by kind: 0 the long press, 1 the single tap, 3 the start-up lookup, 4 the torch
 * toggle, and any other value (2) recomputes overlay geometry after a display change.
 */
public final class ServiceTask implements Runnable {

  public final int kind;
  public final tas service;

  public ServiceTask(int kind, tas service) {
    this.kind = kind;
    this.service = service;
  }

  @Override
  public final void run() {
    int rotation;
    switch (this.kind) {
      case 0:
        {
          // The long press also ends the gesture, so the UP that follows is not taken as a tap.
          service.gestureDone = true;
          service.gestureType = "long";
          service.actionCode = service.activitiesLong;
          service.fireGesture();
          return;
        }

      case 1:
        {
          // Fires only after the double-tap timeout has ruled out a second tap.
          service.gestureType = "single";
          service.actionCode = service.activitiesSingle;
          service.fireGesture();
          return;
        }

      case 3:
        {
          // Run at connect: the default SMS app that the SMS action is pinned to.
          try {
            service.smsPackage = Telephony.Sms.getDefaultSmsPackage(service);
          } catch (Exception e) {
          }
          return;
        }

      case 4:
        {
          // Toggles the torch of the camera DeviceActionTask(2) found. From API 33 it lights at
          // the strength level found there (torchStrengthLevel), when the camera has levels.
          try {
            CameraManager cm = (CameraManager) service.getSystemService(Context.CAMERA_SERVICE);
            boolean on = !service.torchOn;
            if (on
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && service.torchStrengthLevel > 1) {
              cm.turnOnTorchWithStrengthLevel(service.torchCameraId, service.torchStrengthLevel);
            } else {
              cm.setTorchMode(service.torchCameraId, on);
            }
            service.torchOn = on;
          } catch (Exception e) {
          }
          return;
        }

      default:
        {
          // The layout is rebuilt only when height or rotation changed since the last run.
          int newHeight = service.getResources().getDisplayMetrics().heightPixels;
          service.displayHeight = newHeight;
          boolean heightChanged = false;
          if (newHeight != service.fullHeight) {
            service.fullHeight = newHeight;
            heightChanged = true;
          }

          WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
          rotation = wm.getDefaultDisplay().getRotation();
          if (service.displayRotation != rotation) {
            service.displayRotation = rotation;
            heightChanged = true;
          }
          // orientation keeps the sideways rotations 1 and 3 and maps 0 and 2 to 0.
          service.orientation =
              (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) ? rotation : 0;

          if (heightChanged) {
            service.statusBarHeight = service.getStatusBarHeight(service);

            int baseHeight = service.statusBarHeight;
            // Overlay height is derived from the status bar height. Mode 1 adds a third and mode 2
            // doubles it; for 72 px, mode 1 gives 96 and mode 2 gives 144.
            if (service.sizingMode == 1) {
              service.overlayHeight = baseHeight + (baseHeight / 3);
            } else if (service.sizingMode == 2) {
              service.overlayHeight = baseHeight * 2;
            } else {
              service.overlayHeight = baseHeight;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              WindowManager windowManager =
                  (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
              Display display = null;
              DisplayManager dm = (DisplayManager) service.getSystemService(Context.DISPLAY_SERVICE);
              Display[] all = dm.getDisplays();
              // Prefer the first display that is not switched off
              for (Display d : all) {
                if (d.getState() != Display.STATE_OFF) {
                  display = d;
                  break;
                }
              }
              // Falls back to the default display, then to the window manager's display.
              if (display == null) {
                display = dm.getDisplay(Display.DEFAULT_DISPLAY);
              }
              if (display == null) {
                display = windowManager.getDefaultDisplay();
              }

              DisplayCutout cutout = null;
              if (display != null) {
                // A getCutout error leaves cutout null, which counts as no notch.
                try {
                  cutout = display.getCutout();
                } catch (Throwable t) {
                }
              }
              if (cutout != null) {
                List<Rect> rects = cutout.getBoundingRects();
                // An empty rect list leaves hasNotch as it was.
                if (rects != null && !rects.isEmpty()) {
                  service.hasNotch = true;
                  int screenWidth = service.getResources().getDisplayMetrics().widthPixels;
                  // With several cutouts, each rect overwrites the previous values, so the last
                  // one stays.
                  for (Rect rect : rects) {
                    service.notchLeft = rect.left;
                    service.notchWidth = rect.width();
                    service.notchHeight = rect.height();
                    service.notchLeftDp = service.pxToDp(rect.left);
                    service.notchWidthDp = service.pxToDp(rect.width());
                    service.notchHeightDp = service.pxToDp(rect.height());
                    // A left edge past two thirds of the width gives 1 and one under a quarter
                    // gives -1; otherwise 0. At width 1080 the limits are 720 and 270.
                    if (rect.left > (screenWidth / 2 + screenWidth / 6)) {
                      service.notchPosition = 1;
                    } else if (rect.left < screenWidth / 4) {
                      service.notchPosition = -1;
                    } else {
                      service.notchPosition = 0;
                    }
                  }
                }
              } else {
                service.hasNotch = false;
              }
              service.refreshLayout();
            }

            // An open drawer is closed before the overlays are removed, settings reloaded and the
            // layout rebuilt, in that order.
            if (service.drawerScroll != null && service.drawerEnabled && service.appsDrawerLayout != null) {
              if (service.drawerShown) {
                service.setDrawerVisible(false);
              }
            }
            service.removeOverlayViews();
            service.loadSettings();
            service.rebuildOverlay();
          }
          return;
        }
    }
  }
}
