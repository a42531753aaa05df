package app.tasks;

import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.valtavio.touch.lock.tas;

public final class RotationListener extends OrientationEventListener {

  public final tas manager;
  public final WindowManager windowManager;

  public RotationListener(
      tas service, tas context, WindowManager windowManager) {
    super(context);
    this.manager = service;
    this.windowManager = windowManager;
  }

  @Override
  public final void onOrientationChanged(int orientation) {
    // -1 is ORIENTATION_UNKNOWN, for example when the device lies flat, and is skipped.
    if (orientation == -1) {
      return;
    }
    int rotation = this.windowManager.getDefaultDisplay().getRotation();
    tas service = this.manager;
    // Only a change of display rotation notifies the service, passing its last known width and
    // height.
    if (rotation != service.lastRotation) {
      service.onDisplayChanged(service.lastWidth, service.lastHeight, rotation);
    }
  }
}
