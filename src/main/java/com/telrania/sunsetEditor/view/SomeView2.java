/*
 * Lets the user trace a closed dashed outline with a finger over the bitmap in
 * CropActivity.imageBitmap. onTouch adds each touch position to the static points list until the
 * trace comes back near its start or is closed when the finger lifts. onDraw rebuilds the path
 * from that list on every redraw. Because points is static, each constructor replaces the list for
 * every instance, and resetView empties it and starts collecting again.
 */
package com.telrania.sunsetEditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrania.sunsetEditor.CropActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class SomeView2 extends ImageView implements View.OnTouchListener {
    Bitmap image;
    int lineWidth = 2;
    boolean collecting = true;
    public static List<Point> points;
    Point startPoint = null;
    boolean hasStart = false;
    Point endPoint = null;
    Context context;
    private Paint paint;

    public SomeView2(Context context) {
        super(context);
        this.context=context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        paint.setStrokeWidth(5f);
        paint.setColor(Color.WHITE);
        setOnTouchListener(this);
        points = new ArrayList<>();
        hasStart = false;
    }

    public SomeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        paint.setStrokeWidth(10f);
        paint.setColor(Color.WHITE);
        setOnTouchListener(this);
        points = new ArrayList<>();
        hasStart = false;
    }

    // True when point lies within 3px of target and enough points have been drawn
    private boolean comparepoint(Point point, Point target) {
        // Bounds are strict: for target at (100,100), only x and y from 98 to 102 match.
        int left = target.x - 3;
        int top = target.y - 3;
        int right = target.x + 3;
        int bottom = target.y + 3;
        if ((left < point.x) && (point.x < right) && (top < point.y) && (point.y < bottom)) {
            // Without this floor of 10 points, the moves just after the start would already match
            // and close the outline at once.
            if (points.size() >= 10)
                return true;
            return false;
        }
        return false;
    }

    /**
     * Appends a copy of the first point so the drawn path ends at its start; throws
     * IndexOutOfBoundsException if no point has been collected yet.
     */
    public void fillinPartofPath() {
        Point point = new Point();
        point.x = points.get(0).x;
        point.y = points.get(0).y;
        points.add(point);
        invalidate();
    }

    public void onDraw(Canvas canvas) {
        image = CropActivity.imageBitmap;
        if (image != null)
            canvas.drawBitmap(image, 0.0F, 0.0F, null);
        Path path = new Path();
        boolean first = true;
        // Steps by two: the first point starts the path, and each later even index is a curve
        // control point whose following point is the curve end. With 5 points: moveTo p0,
        // quadTo(p2, p3), then lineTo p4, and p1 is never drawn.
        for (int i = 0; i < points.size(); i = i + 2) {
            Point point = points.get(i);
            if (first) {
                first = false;
                path.moveTo(point.x, point.y);
            } else {
                if (i < points.size() - 1) {
                    Point nextPoint = points.get(i + 1);
                    path.quadTo(point.x, point.y, nextPoint.x, nextPoint.y);
                } else {
                    endPoint = points.get(i);
                    path.lineTo(point.x, point.y);
                }
            }
        }
        canvas.drawPath(path, paint);
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Set on every touch, including touches after collecting has stopped.
        CropActivity.outlineDrawn=true;
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();
        if(event.getAction() == MotionEvent.ACTION_UP){
            Toast.makeText(context,"click on crop button",Toast.LENGTH_SHORT).show();
        }

        if (collecting) {
            // The start point is the target, so the trace closes once a touch lands within 3px of
            // the start and at least 10 points exist.
            if (hasStart && comparepoint(startPoint, point)) {
                points.add(startPoint);
                collecting = false;
            } else {
                points.add(point);
            }
            // The first touch is added and also kept as the start, so points[0] always equals
            // startPoint.
            if (!hasStart) {
                startPoint = point;
                hasStart = true;
            }
        }
        invalidate();
        Log.e("Hi  ==>", "Size: " + point.x + " " + point.y);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d("Action up*******~~>>>>", "called");
            endPoint = point;
            // On lift, a trace of more than 12 points that ends away from the start is closed by
            // appending the start.
            if (collecting && points.size() > 12 && !comparepoint(startPoint, endPoint)) {
                collecting = false;
                points.add(startPoint);
            }
        }
        return true;
    }
    public void resetView() {
        // hasStart is cleared instead of startPoint, so the next touch sets a new start.
        points.clear();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        collecting = true;
        hasStart = false;
        invalidate();
    }
}
