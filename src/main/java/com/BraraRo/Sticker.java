/*
 * Subclasses give a size and draw content in a local box, and one matrix maps that box into view
 * space for drawing, mapped corners, centre and hit tests. The view changes placement by editing
 * the returned matrix in place, so every caller sees the same transform. Flips stay apart from the
 * matrix and apply only when drawing.
 */
package com.BraraRo;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Something shown on a {@link StickerView}. Its content is laid out in its own box
 * (0, 0, getWidth(), getHeight()); the matrix places that box in the view (move, scale, rotate)
 * and the flip flags mirror the content inside it.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content in the sticker's own coordinates. */
    protected abstract void drawContent(Canvas canvas);

    /** Draws the sticker onto a canvas in view coordinates. */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // Scaling by -1 about the box centre mirrors the content inside the same box, so mapped
        // corners, icons and contains are unaffected by flips.
        canvas.scale(flippedHorizontally ? -1f : 1f, flippedVertically ? -1f : 1f,
                getWidth() / 2f, getHeight() / 2f);
        drawContent(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    void setFlippedHorizontally(boolean flipped) {
        flippedHorizontally = flipped;
    }

    void setFlippedVertically(boolean flipped) {
        flippedVertically = flipped;
    }

    /** The box's corners in view coordinates: top-left, top-right, bottom-left, bottom-right. */
    public float[] getMappedCorners() {
        // This order is the one BitmapStickerIcon indexes by gravity and the view's border joins.
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Whether the view point (x, y) lies inside the sticker's box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale has no inverse, and then the sticker is never hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        // After setScale(2, 2) then postTranslate(100, 100), view point (300, 140) maps back to
        // (100, 20), inside a box at least 100 by 20.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
