/*
 * Decodes the file as a mutable ARGB_8888 bitmap and, unless it already has the requested width,
 * rescales it with filtering to that width.
 */
package com.telrania.sunsetEditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture from a file path scaled to a given width, keeping its aspect ratio.
 */
public class ResizeImage {

    /**
     * The context is not kept.
     */
    public ResizeImage(Context context) {
    }

    /**
     * Returns a mutable ARGB_8888 bitmap, or null when the file cannot be decoded.
     */
    public Bitmap getBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null || source.getWidth() == width) {
            return source;
        }
        // Height follows the width ratio, rounded and never below 1: a 320 x 400 file asked for at
        // width 160 becomes 160 x 200.
        int height = Math.max(1, Math.round(source.getHeight() * (float) width / source.getWidth()));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
