/*
 * Runs one of four device actions for the host tas, chosen by kind. Kind 0 toggles the ringer
 * between normal and vibrate, kind 1 between normal and silent, kind 2 finds the camera used as a
 * torch and stores its id and flash strength on the host, and any other kind sends a play/pause
 * media key. Ringer changes happen only with notification policy access. Failed ringer, camera and
 * media calls are caught; only kind 2 resets host state on failure.
 */
package device;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.valtavio.touch.lock.tas;

public final class DeviceActionTask implements Runnable {
    /**
     * Chooses the action in run; every value other than 0, 1 and 2 sends play/pause.
     */
    public final int kind;
    public final tas host;

    public DeviceActionTask(int kind, tas host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Switches to normal ringing from silent or vibrate, otherwise to vibrate.
                NotificationManager notificationManager = (NotificationManager) this.host.getApplicationContext().getSystemService("notification");
                // Without notification policy access the branch returns and leaves the ringer
                // alone.
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    AudioManager audioManager = (AudioManager) this.host.getApplicationContext().getSystemService("audio");
                    int ringerMode = audioManager.getRingerMode();
                    // Any other ringer mode is left unchanged.
                    if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                        try {
                            // Repeated runs alternate: vibrate or silent becomes normal, and the
                            // next run turns normal into vibrate.
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            return;
                        } catch (Exception unused) {
                            // An exception from setRingerMode is ignored and the mode stays as it
                            // was.
                            return;
                        }
                    } else if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
                        return;
                    } else {
                        try {
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            return;
                        } catch (Exception unused2) {
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 1:
                // Switches to normal ringing from silent or vibrate, otherwise to silent.
                NotificationManager notificationManager2 = (NotificationManager) this.host.getApplicationContext().getSystemService("notification");
                // Same access check as kind 0, but normal goes to silent; starting from vibrate,
                // runs go vibrate, normal, silent, normal.
                if (notificationManager2.isNotificationPolicyAccessGranted()) {
                    AudioManager audioManager2 = (AudioManager) this.host.getApplicationContext().getSystemService("audio");
                    int ringerMode2 = audioManager2.getRingerMode();
                    if (ringerMode2 == AudioManager.RINGER_MODE_SILENT || ringerMode2 == AudioManager.RINGER_MODE_VIBRATE) {
                        try {
                            audioManager2.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            return;
                        } catch (Exception unused3) {
                            return;
                        }
                    } else if (ringerMode2 != AudioManager.RINGER_MODE_NORMAL) {
                        return;
                    } else {
                        try {
                            audioManager2.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            return;
                        } catch (Exception unused4) {
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 2:
                // Looks up a back camera with a flash and its maximum flash strength.
                try {
                    Context applicationContext = this.host.getApplicationContext();
                    // A null camera manager returns early, leaving hasFlash and the torch fields
                    // unchanged.
                    CameraManager cameraManager = (CameraManager) this.host.getSystemService("camera");
                    if (cameraManager != null) {
                        // Without the flash feature the camera loop is skipped and torchCameraId
                        // keeps its previous value.
                        boolean hasSystemFeature = applicationContext.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
                        // hasFlash records whether the device has a flash at all.
                        this.host.hasFlash = hasSystemFeature;
                        if (hasSystemFeature) {
                            // Cameras are checked in the order the platform lists them.
                            String[] cameraIdList = cameraManager.getCameraIdList();
                            for (String cameraId : cameraIdList) {
                                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                                Integer lensFacing = (Integer) cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                                Boolean flashAvailable = (Boolean) cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                                // The first back camera with a flash wins.
                                if (lensFacing != null && lensFacing.intValue() == CameraCharacteristics.LENS_FACING_BACK && Boolean.TRUE.equals(flashAvailable)) {
                                    this.host.torchCameraId = cameraId;
                                    // The strength maximum can be read only from API 33 on; older
                                    // versions, or a null maximum, use level 1.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        Integer maxStrengthLevel = (Integer) cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL);
                                        this.host.torchStrengthLevel = maxStrengthLevel != null ? maxStrengthLevel.intValue() : 1;
                                        return;
                                    }
                                    this.host.torchStrengthLevel = 1;
                                    return;
                                }
                            }
                            // With no back camera that has a flash, the first listed camera is
                            // used at level 1; an empty list changes nothing.
                            if (cameraIdList.length > 0) {
                                this.host.torchCameraId = cameraIdList[0];
                                this.host.torchStrengthLevel = 1;
                            }
                        }
                    }
                    return;
                } catch (Exception unused5) {
                    // Any failure resets to no flash, no camera and level 1, so the host never
                    // keeps a partial result.
                    this.host.hasFlash = false;
                    this.host.torchCameraId = null;
                    this.host.torchStrengthLevel = 1;
                    return;
                }
            default:
                // Sends a play/pause media key press and release.
                try {
                    AudioManager audioManager3 = (AudioManager) this.host.getApplicationContext().getSystemService("audio");
                    // A missing audio service skips the key press.
                    if (audioManager3 != null) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        audioManager3.dispatchMediaKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
                        // Both events share the down time; the release is stamped 50 ms later,
                        // forming one short press.
                        audioManager3.dispatchMediaKeyEvent(new KeyEvent(uptimeMillis, SystemClock.uptimeMillis() + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
                        return;
                    }
                    return;
                } catch (Exception unused6) {
                    return;
                }
        }
    }
}
