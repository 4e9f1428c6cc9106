/*
 * Consumes every touch on the view it is set on. One finger shifts the view's translation by each
 * move's raw screen delta. A second finger records spacing, angle, scale and rotation, after which
 * moves set scale and rotation from those starting values. Only a new first-finger down clears the
 * pinch.
 */
package com.telrania.sunsetEditor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger, and scales and rotates it about its centre with two.
 * Pointer positions arrive in the view's own coordinates, so spacing and angle are taken back to
 * the parent's frame through the view's current scale and rotation.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * Scale stays within 0.3..8: start 1 with spacing going from 100 to 1000 would give 10 and is
     * held at 8.
     */
    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 8f;

    private float lastRawX, lastRawY;
    private float startSpacing, startAngle, startScale, startRotation;
    /**
     * Set when a second finger comes down; the gesture stays a pinch until every finger is up.
     */
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view's own coordinates shift as the
                // view moves under the finger.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(view, event);
                startAngle = angle(view, event);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                // Two fingers at one point give spacing 0, so no pinch starts and the later
                // division by zero is avoided.
                pinching = startSpacing > 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pinching) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (event.getPointerCount() > 1) {
                    float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE,
                            startScale * spacing(view, event) / startSpacing));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + angle(view, event) - startAngle);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float spacing(View view, MotionEvent event) {
        // Pointer coordinates are in the view's scaled frame, so multiplying by the scale gives
        // on-screen spacing; only pointers 0 and 1 count.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))
                * view.getScaleX();
    }

    private static float angle(View view, MotionEvent event) {
        // Adding the view's rotation turns an angle in the rotated view frame into the parent's
        // frame.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0))) + view.getRotation();
    }
}
