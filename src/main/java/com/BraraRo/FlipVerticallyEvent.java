/*
 * Toggles the current sticker's top-to-bottom mirror when the finger lifts off its icon; false
 * selects the vertical flag in flipCurrentSticker, and down and move are ignored.
 */
package com.BraraRo;

import android.view.MotionEvent;

/** Flip-icon handler: mirrors the current sticker top to bottom when the finger lifts. */
public class FlipVerticallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(false);
    }
}
