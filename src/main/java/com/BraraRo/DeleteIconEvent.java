/*
 * Removes the current sticker only once the finger lifts off the delete icon; down and move do
 * nothing, so the sticker stays until the touch ends.
 */
package com.BraraRo;

import android.view.MotionEvent;

/** Delete-icon handler: removes the current sticker when the finger lifts. */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
