/*
 * Turns RotationDetector's per-event deltas into gesture-handler state. The first event in the
 * undetermined state resets the totals, creates a fresh detector and begins. Each detector move
 * adds its delta to the accumulated rotation and recomputes angular velocity. The handler
 * activates once the total reaches 5 degrees from the began state. The gesture ends when the
 * detector reports an end, or when the last finger lifts after activation. A last lift before
 * activation fails it. onReset drops the detector, so the focal getters return NaN until the next
 * gesture.
 */
package com.swmansion.gesturehandler;

import android.view.MotionEvent;

public class RotationGestureHandler extends GestureHandler<RotationGestureHandler> {
  /**
   * Null outside a gesture; a new one is built for each gesture, so no pointer state carries over.
   */
  private RotationDetector rotationDetector;

  private double rotation;
  private double angularVelocity;

  private RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {
    @Override
    public boolean onRotation(RotationDetector detector) {
      double prevRotation = rotation;
      // Deltas are summed, so the total can exceed π after several turns.
      rotation = rotation + detector.getRotation();

      long delta = detector.getTimeDelta();
      // A zero or negative time step keeps the previous velocity and avoids dividing by zero.
      if (delta > 0) {
        angularVelocity = (rotation - prevRotation) / delta;
      }

      // The threshold is 5 degrees, about 0.0873 rad, in either direction.
      if (Math.abs(rotation) >= 5 * (Math.PI / 180) && getState() == STATE_BEGAN) {
        activate();
      }
      return true;
    }

    @Override
    public boolean onRotationBegin(RotationDetector detector) {
      return true;
    }

    @Override
    public void onRotationEnd(RotationDetector detector) {
      end();
    }
  };

  public RotationGestureHandler() {
    // Fingers may leave the view without cancelling the rotation.
    setShouldCancelWhenOutside(false);
  }

  @Override
  protected void onHandleTouchEvent(MotionEvent event) {
    int state = getState();
    if (state == STATE_UNDETERMINED) {
      angularVelocity = 0;
      rotation = 0;
      rotationDetector = new RotationDetector(rotationListener);
      begin();
    }

    if (rotationDetector != null) {
      rotationDetector.onTouchEvent(event);
    }

    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_UP) {
      // This checks the state read before the detector handled this event.
      if (state == STATE_ACTIVE) {
        end();
      } else {
        fail();
      }
    }
  }

  @Override
  protected void onReset() {
    rotationDetector = null;
    angularVelocity = 0;
    rotation = 0;
  }

  /**
   * @return rotation in radians accumulated since the gesture began
   */
  public double getRotation() {
    return rotation;
  }

  /**
   * @return velocity in rad/ms
   */
  public double getAngularVelocity() {
    return angularVelocity;
  }

  public float getFocalX() {
    if (rotationDetector == null) {
      return Float.NaN;
    }
    return rotationDetector.getFocalX();
  }

  public float getFocalY() {
    if (rotationDetector == null) {
      return Float.NaN;
    }
    return rotationDetector.getFocalY();
  }
}
