/*
 * A touch starting on an icon gets down, then any moves, then up; the view passes itself so the
 * handler can change the current sticker.
 */
package com.BraraRo;

import android.view.MotionEvent;

/**
 * What a touch on a {@link BitmapStickerIcon} does; the view passes the icon's down, move and up
 * events on to it.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
