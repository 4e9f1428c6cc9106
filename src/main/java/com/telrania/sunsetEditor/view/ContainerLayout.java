/*
 * Decides by one static flag whether this layout takes touch events away from its child views:
 * enableTouch sets the flag and onInterceptTouchEvent returns it.
 */
package com.telrania.sunsetEditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.telrania.sunsetEditor.MultiTouchListener;

public class ContainerLayout extends RelativeLayout {
    /**
     * Static, so one enableTouch call changes interception for every ContainerLayout at once.
     */
    public static boolean inProgress;
    Context context;
    private MultiTouchListener touchListener;

    public ContainerLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void init() {

        touchListener=new MultiTouchListener();
        setOnTouchListener(touchListener);
    }

    public void enableTouch(boolean enable) {
        inProgress=enable;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return inProgress;
    }
}
