/*
 * Tracks a two-finger twist from raw touch events and reports each event's change in angle to a
 * listener. onTouchEvent records the first pointer on ACTION_DOWN and starts tracking when a
 * second pointer lands. While tracking, each move runs updateRotation, which recomputes the
 * midpoint and the angle of the line between the two pointers. Tracking stops when either tracked
 * pointer lifts or the last finger goes up. Listeners read the delta, the time step and the
 * midpoint through the getters during their callbacks.
 */
package com.swmansion.gesturehandler;

import android.view.MotionEvent;

public class RotationDetector {
  public interface RotationListener {
    boolean onRotation(RotationDetector detector);

    boolean onRotationBegin(RotationDetector detector);

    void onRotationEnd(RotationDetector detector);
  }

  private RotationListener listener;
  /**
   * Slot 0 holds the first finger's pointer id and slot 1 the second finger's; -1 in slot 1 means
   * no second finger yet.
   */
  private int[] pointerIds = new int[2];

  private float focalX;
  private float focalY;
  private long eventTime;
  private long prevEventTime;
  private boolean tracking;

  /**
   * NaN marks that no angle has been sampled since the second finger landed.
   */
  private double prevAngle;
  private double rotation;

  public RotationDetector(RotationListener listener) {
    this.listener = listener;
  }

  private void updateRotation(MotionEvent event) {
    prevEventTime = eventTime;
    eventTime = event.getEventTime();

    int first = event.findPointerIndex(pointerIds[0]);
    int second = event.findPointerIndex(pointerIds[1]);

    float fx = event.getX(first);
    float fy = event.getY(first);
    float sx = event.getX(second);
    float sy = event.getY(second);

    focalX = (fx + sx) * 0.5f;
    focalY = (fy + sy) * 0.5f;

    // The negation makes the angle grow counter-clockwise on screen, because screen y grows
    // downward.
    double angle = -Math.atan2(sy - fy, sx - fx);

    // On the first sample after tracking starts, the delta is reported as 0, so the starting pose
    // counts as no rotation.
    if (Double.isNaN(prevAngle)) {
      rotation = 0;
    } else {
      rotation = prevAngle - angle;
    }

    prevAngle = angle;

    // These two folds bring a jump across the atan2 seam back near zero. For example, prev 3.1 and
    // angle -3.1 give 6.2; this step gives 3.058, the next step gives -0.083, and each delta ends
    // within [-π/2, π/2].
    if (rotation > Math.PI) {
      rotation -= Math.PI;
    } else if (rotation < -Math.PI) {
      rotation += Math.PI;
    }

    if (rotation > Math.PI / 2) {
      rotation -= Math.PI;
    } else if (rotation < -Math.PI / 2) {
      rotation += Math.PI;
    }
  }

  private void stopRotation() {
    if (tracking) {
      tracking = false;

      if (listener != null) {
        listener.onRotationEnd(this);
      }
    }
  }

  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        tracking = false;
        // A new gesture clears any tracking and forgets the old second pointer.
        pointerIds[0] = event.getPointerId(event.getActionIndex());
        pointerIds[1] = -1;
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        // A third finger landing while tracking is ignored; only the first two pointers define the
        // angle.
        if (!tracking) {
          pointerIds[1] = event.getPointerId(event.getActionIndex());
          tracking = true;
          prevEventTime = event.getEventTime();
          prevAngle = Double.NaN;
          updateRotation(event);

          if (listener != null) {
            listener.onRotationBegin(this);
          }
        }
        break;

      case MotionEvent.ACTION_MOVE:
        if (tracking) {
          updateRotation(event);

          if (listener != null) {
            listener.onRotation(this);
          }
        }
        break;

      case MotionEvent.ACTION_POINTER_UP:
        if (tracking) {
          int pointerId = event.getPointerId(event.getActionIndex());
          // Lifting an untracked extra finger keeps the rotation going.
          if (pointerId == pointerIds[0] || pointerId == pointerIds[1]) {
            stopRotation();
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        stopRotation();
        break;
    }

    // Always claims the event, whatever its action.
    return true;
  }

  public double getRotation() {
    return rotation;
  }

  public long getTimeDelta() {
    // This is the time between the last two updateRotation calls, in the event clock's
    // milliseconds.
    return eventTime - prevEventTime;
  }

  public float getFocalX() {
    return focalX;
  }

  public float getFocalY() {
    return focalY;
  }
}
