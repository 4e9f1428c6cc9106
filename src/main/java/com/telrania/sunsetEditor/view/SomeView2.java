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
    /**
     * Static and recreated by each constructor, so the newest SomeView2 replaces the list that
     * earlier instances draw from.
     */
    public static List<Point> points;
    Point startPoint = null;
    boolean hasStart = false;
    Point endPoint = null;
    Context context;
    private Paint paint;

    public SomeView2(Context paramContext) {
        super(paramContext);
        context=paramContext;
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

    public SomeView2(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        context=paramContext;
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

    // True when paramPoint1 lies within 3px of paramPoint2 and enough points have been drawn
    private boolean comparepoint(Point paramPoint1, Point paramPoint2) {
        // Bounds are strict: for paramPoint2 at (100,100), only x and y from 98 to 102 match.
        int i = paramPoint2.x - 3;
        int j = paramPoint2.y - 3;
        int k = paramPoint2.x + 3;
        int l = paramPoint2.y + 3;
        if ((i < paramPoint1.x) && (paramPoint1.x < k) && (j < paramPoint1.y) && (paramPoint1.y < l)) {
            if (points.size() >= 10)
                return true;
            return false;
        }
        return false;
    }

    public void fillinPartofPath() {
        Point localPoint = new Point();
        // Copies the first point onto the end to close the outline; points must not be empty.
        localPoint.x = points.get(0).x;
        localPoint.y = points.get(0).y;
        points.add(localPoint);
        invalidate();
    }

    public void onDraw(Canvas paramCanvas) {
        image = CropActivity.imageName;
        if (image != null)
            paramCanvas.drawBitmap(image, 0.0F, 0.0F, null);
        Path localPath = new Path();
        boolean first = true;
        // Index 0 starts the path; from index 2, each even point is a quad control and the next
        // one its end. With 5 points: moveTo p0, quadTo(p2,p3), lineTo p4.
        for (int i = 0; i < points.size(); i = i + 2) {
            Point localPoint = points.get(i);
            if (first) {
                first = false;
                localPath.moveTo(localPoint.x, localPoint.y);
            } else {
                if (i < points.size() - 1) {
                    Point localPoint2 = points.get(i + 1);
                    localPath.quadTo(localPoint.x, localPoint.y, localPoint2.x, localPoint2.y);
                } else {
                    endPoint = points.get(i);
                    localPath.lineTo(localPoint.x, localPoint.y);
                }
            }
        }
        paramCanvas.drawPath(localPath, paint);
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        CropActivity.check=true;
        Point localPoint = new Point();
        localPoint.x = (int) paramMotionEvent.getX();
        localPoint.y = (int) paramMotionEvent.getY();
        if(paramMotionEvent.getAction() == MotionEvent.ACTION_UP){
            Toast.makeText(context,"click on crop button",Toast.LENGTH_SHORT).show();
        }

        if (collecting) {
            // Down, move and up each add a point. Once the finger comes back near the start after
            // at least 10 points, the start is appended and collection stops.
            if (hasStart && comparepoint(startPoint, localPoint)) {
                points.add(startPoint);
                collecting = false;
            } else {
                points.add(localPoint);
            }
            if (!hasStart) {
                startPoint = localPoint;
                hasStart = true;
            }
        }
        invalidate();
        Log.e("Hi  ==>", "Size: " + localPoint.x + " " + localPoint.y);

        if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
            Log.d("Action up*******~~>>>>", "called");
            endPoint = localPoint;
            // On lift, an outline of more than 12 points that is not already near its start is
            // closed by appending the start point.
            if (collecting && points.size() > 12 && !comparepoint(startPoint, endPoint)) {
                collecting = false;
                points.add(startPoint);
            }
        }
        // Consuming every event keeps move and up events coming to this view.
        return true;
    }
    public void resetView() {
        points.clear();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        collecting = true;
        hasStart = false;
        invalidate();
    }
}
