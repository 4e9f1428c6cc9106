/*
 * Builds a centred square FrameLayout holding one FIT_CENTER ImageView that fills it, and paints a
 * white outline over that image. The constructor installs a MultiTouchListener, and disable()
 * later clears both the outline flag and that listener. The frame is painted after the children,
 * so it always lies on top of the bitmap.
 */
package com.telrania.sunsetEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image sticker (overlay or sticker item) placed over the picture. It shows its bitmap inside a
 * frame; one finger moves it and two scale and rotate it. disable() drops the frame and the touch
 * handling, so a saved picture shows only the image.
 */
public class StickerImageViewOne extends FrameLayout {

    private final ImageView imageView;
    private final Paint framePaint = new Paint();
    private boolean frameShown = true;

    public StickerImageViewOne(Context context) {
        super(context);
        // Density turns dp into pixels: at density 2 the view is 300 px square and the frame
        // stroke 4 px wide.
        int size = (int) (150 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        setOnTouchListener(new MultiTouchListener());
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void disable() {
        frameShown = false;
        setOnTouchListener(null);
        // Without this redraw the frame would stay on screen until something else invalidates the
        // view.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (frameShown) {
            // Moving in by half the stroke keeps the whole line inside the view: with a 4 px
            // stroke the rectangle runs from 2 to width minus 2, so the line covers pixels 0 to 4
            // on each edge.
            float inset = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        }
    }
}
