// Stand-in for the colour picker library's ColorPickerView (the library is not served): a small
// wheel of colour dots, hue around and saturation outwards in `density` rings; a touch selects
// the dot under the finger.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        /**
         * Only CIRCLE here; the library's enum also has FLOWER.
         */
        CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;

    /**
     * Only a Context constructor, so unlike the library's view this one cannot be inflated from
     * XML.
     */
    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Number of dots on ring i (ring 0 is the white centre). */
    private static int dotsOn(int ring) {
        return ring == 0 ? 1 : ring * 6;
    }

    /** Distance between rings. */
    private float step() {
        return Math.min(getWidth(), getHeight()) / 2f / density;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? w : MeasureSpec.getSize(heightSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float s = step();
        float[] hsv = {0f, 0f, 1f};
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < density; i++) {
            int n = dotsOn(i);
            hsv[1] = i / (float) (density - 1);
            for (int k = 0; k < n; k++) {
                hsv[0] = 360f * k / n;
                double a = Math.toRadians(hsv[0]);
                paint.setColor(Color.HSVToColor(hsv));
                canvas.drawCircle(cx + (float) Math.cos(a) * i * s, cy - (float) Math.sin(a) * i * s, s * 0.45f, paint);
            }
        }
        Color.colorToHSV(selectedColor, hsv);
        double a = Math.toRadians(hsv[0]);
        float r = hsv[1] * (density - 1) * s;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s * 0.12f);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(cx + (float) Math.cos(a) * r, cy - (float) Math.sin(a) * r, s * 0.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = getHeight() / 2f - event.getY();
        int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / step()));
        int n = dotsOn(ring);
        double degrees = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        int k = (int) Math.round(degrees * n / 360) % n;
        selectedColor = Color.HSVToColor(new float[]{360f * k / n, ring / (float) (density - 1), 1f});
        invalidate();
        return true;
    }
}
