/*
 * Records each touch gesture as a Path with its own Paint in two parallel lists, and onDraw
 * replays all of them in order. The two colour setters only affect strokes started afterwards, and
 * clear() drops every stroke at once.
 */
package com.telrania.sunsetEditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch-up layer over the auto-crop picture. The finger draws strokes on a transparent layer:
 * white marks what to keep, black what to remove. Strokes are drawn without anti-aliasing, so
 * their pixels in the drawing cache are opaque and pure white or black.
 */
public class SimpleDrawingView extends View {

    /**
     * paths and paints always have the same length, with entry i of one matching entry i of the
     * other, because ACTION_DOWN appends to both and clear() empties both.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private int strokeColor = Color.BLACK;
    /**
     * 20 dp in pixels, for example 60 px at density 3.
     */
    private final float strokeWidth;

    public SimpleDrawingView(Context context) {
        super(context);
        strokeWidth = 20 * context.getResources().getDisplayMetrics().density;
    }

    public void setStrokeColorW() {
        strokeColor = Color.WHITE;
    }

    public void setStrokeColorB() {
        strokeColor = Color.BLACK;
    }

    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh Paint for each stroke keeps earlier strokes in their own colour after
                // the colour is switched.
                Paint paint = new Paint();
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                Path path = new Path();
                path.moveTo(x, y);
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up event with no stroke started, for example after clear() in the
                // middle of a gesture, has no path to extend and is refused.
                if (paths.isEmpty()) {
                    return false;
                }
                paths.get(paths.size() - 1).lineTo(x, y);
                break;
            // Other actions, such as a second finger going down or a cancel, are neither consumed
            // nor drawn.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
