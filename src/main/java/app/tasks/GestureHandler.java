package app.tasks;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valtavio.touch.lock.tas;

/**
 * Maps overlay gestures to owner actions. touchLocked lets one fling fire per touch and is cleared
 * on every down.
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

  public final tas owner;

  public GestureHandler(tas owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onDoubleTap(MotionEvent motionEvent) {
    this.owner.currentGesture = "double";
    this.owner.pendingAction = this.owner.doubleActivity;
    this.owner.triggerSideAction();
    return true;
  }

  @Override
  public final boolean onDown(MotionEvent motionEvent) {
    // Each new touch clears touchLocked so a fling can fire again.
    this.owner.touchLocked = false;
    return true;
  }

  @Override
  public final boolean onFling(
      MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
    if (startEvent != null) {
      if (endEvent != null) {
        tas service = this.owner;
        if (!service.touchLocked) {
          float deltaX = endEvent.getRawX() - startEvent.getRawX();
          float deltaY = endEvent.getRawY() - startEvent.getRawY();
          float distanceX = Math.abs(deltaX);
          float distanceY = Math.abs(deltaY);
          float speedX = Math.abs(velocityX);
          float speedY = Math.abs(velocityY);
          // The larger axis decides the direction, and that axis must pass both its distance
          // threshold and minVelocity.
          if (distanceX > distanceY) {
            float horizontalThreshold = this.owner.horizontalThreshold;
            int minVelocity = tas.minVelocity;
            if (distanceX >= horizontalThreshold && speedX >= minVelocity) {
              this.owner.touchLocked = true;
              tas current = this.owner;
              int rotationState = current.rotationState;
              // Horizontal swipes only trigger in the default orientation
              if (deltaX > 0.0f) {
                if (rotationState == 0) {
                  current.currentGesture = "right";
                  current.pendingAction = current.rightActivity;
                  current.triggerSideAction();
                }
              } else if (rotationState == 0) {
                current.currentGesture = "left";
                current.pendingAction = current.leftActivity;
                current.triggerSideAction();
              }
              // A qualifying horizontal fling is consumed even when rotation blocks the action.
              return true;
            }
          } else {
            float verticalThreshold = this.owner.verticalThreshold;
            int minVelocity = tas.minVelocity;
            if (distanceY >= verticalThreshold && speedY >= minVelocity) {
              this.owner.touchLocked = true;
              // A downward swipe (positive y) calls handleSingleTap, and an upward one calls
              // handleSideTap.
              if (deltaY > 0.0f) {
                this.owner.handleSingleTap();
              } else {
                this.owner.handleSideTap();
              }
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  @Override
  public final void onLongPress(MotionEvent motionEvent) {
    this.owner.currentGesture = "long";
    this.owner.pendingAction = this.owner.longActivity;
    this.owner.triggerSideAction();
  }

  @Override
  public final boolean onScroll(
      MotionEvent startEvent, MotionEvent endEvent, float scrollX, float scrollY) {
    if (startEvent == null || endEvent == null) {
      return false;
    }
    tas service = this.owner;
    // Once gestureConsumed is set, further scrolls return false until it is cleared.
    if (service.gestureConsumed) {
      return false;
    }
    float deltaX = endEvent.getRawX() - startEvent.getRawX();
    float deltaY = endEvent.getRawY() - startEvent.getRawY();
    float distanceX = Math.abs(deltaX);
    float distanceY = Math.abs(deltaY);
    // Only a mainly vertical drag of at least verticalThreshold counts. Unlike onFling, speed is
    // not checked and rotation does not matter.
    if (distanceY <= distanceX || distanceY < this.owner.verticalThreshold) {
      return false;
    }
    this.owner.gestureConsumed = true;
    if (deltaY > 0.0f) {
      this.owner.handleSingleTap();
    } else {
      this.owner.handleSideTap();
    }
    return true;
  }

  @Override
  public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
    // Fires only after the detector rules out a double tap.
    this.owner.currentGesture = "single";
    this.owner.pendingAction = this.owner.singleActivity;
    this.owner.triggerSideAction();
    return true;
  }
}
