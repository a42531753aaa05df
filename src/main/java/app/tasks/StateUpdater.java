package app.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.valtavio.touch.lock.tas;

import java.util.List;

/**
 * Service task by kind: 0 and 1 cycle the ringer, 2 finds a flash camera, 3 sends play/pause, and
 * any other value recomputes overlay geometry.
 */
public final class StateUpdater implements Runnable {

  public final int kind;
  public final tas service;

  public StateUpdater(int kind, tas service) {
    this.kind = kind;
    this.service = service;
  }

  @Override
  public final void run() {
    int rotation;
    switch (this.kind) {
      case 0:
        {
          int velocity = tas.minVelocity;

          NotificationManager notificationManager =
              (NotificationManager)
                  service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
          // Changing to or from silent needs notification policy access. Without it nothing
          // changes.
          if (!notificationManager.isNotificationPolicyAccessGranted()) {
            return; // Cannot control DND without permission
          }

          AudioManager audioManager =
              (AudioManager) service.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

          int currentRingerMode = audioManager.getRingerMode();

          // Silent or vibrate goes to normal, and normal goes to vibrate. Other modes stay as they
          // are, and failed writes are ignored.
          switch (currentRingerMode) {
            case AudioManager.RINGER_MODE_SILENT:
              try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
              } catch (Exception e) {
              }
              break;
            case AudioManager.RINGER_MODE_VIBRATE:
              try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
              } catch (Exception e) {
              }
              break;
            case AudioManager.RINGER_MODE_NORMAL:
              try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
              } catch (Exception e) {
              }
              break;
          }
          return;
        }

      case 1:
        {
          int velocity = tas.minVelocity;

          NotificationManager notificationManager =
              (NotificationManager)
                  service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
          if (!notificationManager.isNotificationPolicyAccessGranted()) {
            return; // Cannot control DND without permission
          }

          AudioManager audioManager =
              (AudioManager) service.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

          int currentRingerMode = audioManager.getRingerMode();

          // Same as case 0, except normal goes to silent.
          switch (currentRingerMode) {
            case AudioManager.RINGER_MODE_SILENT:
              try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
              } catch (Exception e) {
              }
              break;
            case AudioManager.RINGER_MODE_VIBRATE:
              try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
              } catch (Exception e) {
              }
              break;
            case AudioManager.RINGER_MODE_NORMAL:
              try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
              } catch (Exception e) {
              }
              break;
          }
          return;
        }

      case 2:
        {
          int velocity = tas.minVelocity;
          try {
            Context context = service.getApplicationContext();
            CameraManager cm = (CameraManager) service.getSystemService(Context.CAMERA_SERVICE);
            if (cm == null) return;
            // hasPendingCommand records whether a flash exists. pendingCommand and lastState are
            // only set when it does.
            service.hasPendingCommand =
                context
                    .getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (service.hasPendingCommand) {
              String[] ids = cm.getCameraIdList();
              // The first back-facing camera with flash wins. On TIRAMISU and later lastState
              // takes its maximum strength, otherwise it is 1.
              for (String id : ids) {
                CameraCharacteristics chars = cm.getCameraCharacteristics(id);
                Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                Boolean flash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (facing != null
                    && facing == CameraCharacteristics.LENS_FACING_BACK
                    && Boolean.TRUE.equals(flash)) {
                  service.pendingCommand = id;
                  // Default to full brightness
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Integer max =
                        chars.get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL);
                    service.lastState = (max != null) ? max : 1;
                  } else {
                    service.lastState = 1;
                  }
                  return;
                }
              }
              // With no back flash camera, the first id is used at level 1. With no ids the fields
              // keep their old values.
              if (ids.length > 0) {
                service.pendingCommand = ids[0];
                service.lastState = 1;
              }
            }
          } catch (Exception e) {
            // Any failure resets to no flash, no camera and level 1.
            service.hasPendingCommand = false;
            service.pendingCommand = null;
            service.lastState = 1;
          }
          return;
        }

      case 3:
        {
          int velocity = tas.minVelocity;
          try {
            Context context = service.getApplicationContext();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
              long now = SystemClock.uptimeMillis();
              KeyEvent downEvent =
                  new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
              audioManager.dispatchMediaKeyEvent(downEvent);
              // The up event shares the down time and is stamped 50 ms later, so the two form one
              // press.
              KeyEvent upEvent =
                  new KeyEvent(
                      now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
              audioManager.dispatchMediaKeyEvent(upEvent);
            }
          } catch (Exception e) {
          }
          return;
        }

      default:
        {
          int velocity = tas.minVelocity;

          // The layout is rebuilt only when height or rotation changed since the last run.
          int newHeight = service.getResources().getDisplayMetrics().heightPixels;
          service.currentHeight = newHeight;
          boolean heightChanged = false;
          if (newHeight != service.previousHeight) {
            service.previousHeight = newHeight;
            heightChanged = true;
          }

          WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
          rotation = wm.getDefaultDisplay().getRotation();
          if (service.rawRotation != rotation) {
            service.rawRotation = rotation;
            heightChanged = true;
          }
          // rotationState keeps the sideways rotations 1 and 3 and maps 0 and 2 to 0.
          service.rotationState = (rotation == 3 || rotation == 1) ? rotation : 0;

          if (heightChanged) {
            service.statusBarHeight = service.getStatusBarHeight(service);

            int baseHeight = service.statusBarHeight;
            // Overlay height is derived from the status bar height. Mode 1 adds a third and mode 2
            // doubles it; for 72 px, mode 1 gives 96 and mode 2 gives 144.
            if (service.sizingMode == 1) {
              service.overlayHeightPx = baseHeight + (baseHeight / 3);
            } else if (service.sizingMode == 2) {
              service.overlayHeightPx = baseHeight * 2;
            } else {
              service.overlayHeightPx = baseHeight;
            }

            if (service.notchSupported) {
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
                // An empty rect list leaves notchEnabled as it was.
                if (rects != null && !rects.isEmpty()) {
                  service.notchEnabled = true;
                  int screenWidth = service.getResources().getDisplayMetrics().widthPixels;
                  // With several cutouts, each rect overwrites the previous values, so the last
                  // one stays.
                  for (Rect rect : rects) {
                    service.overlayLeft = rect.left;
                    service.overlayWidth = rect.width();
                    service.overlayHeight = rect.height();
                    service.overlayLeftDp = service.pxToDp(rect.left);
                    service.overlayWidthDp = service.pxToDp(rect.width());
                    service.overlayHeightDp = service.pxToDp(rect.height());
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
                service.notchEnabled = false;
              }
              service.refreshOverlay();
            }

            // An open drawer is closed before the overlays are removed, settings reloaded and the
            // layout rebuilt, in that order.
            if (service.drawerView != null && service.hasDrawerAction && service.drawerContainer != null) {
              if (service.drawerOpen) {
                service.setDrawerVisible(false);
              }
            }
            service.removeOverlays();
            service.loadSettings();
            service.updateOverlayLayout();
          }
          return;
        }
    }
  }
}
