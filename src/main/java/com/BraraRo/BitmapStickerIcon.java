/*
 * Keeps one corner icon of the current sticker. place copies its corner's view position out of the
 * mapped corners, and contains and draw then use that point, so place must run first on each frame
 * or touch.
 */
package com.BraraRo;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn on a corner of the current sticker. Gravity: 0 top-left, 1 top-right,
 * 2 bottom-left, 3 bottom-right.
 */
public class BitmapStickerIcon {
    static final float RADIUS = 30f;

    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;
    private float x, y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    /** Centres the icon on its corner of the given view-space corners (tl, tr, bl, br). */
    void place(float[] corners) {
        // gravity must be 0..3 because corners holds x,y pairs in the order tl, tr, bl, br; for
        // example, gravity 3 reads indices 6 and 7.
        x = corners[gravity * 2];
        y = corners[gravity * 2 + 1];
    }

    boolean contains(float px, float py) {
        float dx = px - x, dy = py - y;
        // Squared distances avoid a square root: a touch 20 px right and 25 px down gives 400 +
        // 625 = 1025, over 900, so it misses.
        return dx * dx + dy * dy <= RADIUS * RADIUS;
    }

    void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        drawable.setBounds((int) (x - RADIUS), (int) (y - RADIUS), (int) (x + RADIUS), (int) (y + RADIUS));
        drawable.draw(canvas);
    }
}
