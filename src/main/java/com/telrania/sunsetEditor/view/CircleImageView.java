/*
 * Subclasses the library round image view so that layouts can name it in this package, passing the
 * XML attributes straight through.
 */
package com.telrania.sunsetEditor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round image view of the layouts: the served de.hdodenhof CircleImageView under this app's name.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
