/*
 * Toggles the current sticker's left-to-right mirror when the finger lifts off its icon; true
 * selects the horizontal flag in flipCurrentSticker, and down and move are ignored.
 */
package com.BraraRo;

import android.view.MotionEvent;

/** Flip-icon handler: mirrors the current sticker left to right when the finger lifts. */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(true);
    }
}
