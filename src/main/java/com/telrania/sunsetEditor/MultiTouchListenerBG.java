/*
 * On each first-finger touch, shows BackgroundActivity's seek-bar wrapper when it exists. It then
 * hands the event to MultiTouchListener for moving, scaling and rotating.
 */
package com.telrania.sunsetEditor;

import android.view.MotionEvent;
import android.view.View;

/**
 * The cut-out's touch handler on the background screen: besides moving, scaling and rotating the
 * picture, a touch brings up the alpha seek bar that fades it.
 */
public class MultiTouchListenerBG extends MultiTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && BackgroundActivity.seekBarWrapper != null) {
            BackgroundActivity.seekBarWrapper.setVisibility(View.VISIBLE);
        }
        return super.onTouch(view, event);
    }
}
