/*
 * Writes a bitmap as PNG or JPEG, named as given plus the matching extension, into the private
 * "imageDir" folder. Both entry points share one save routine, which returns the folder path and
 * not the file path.
 */
package com.telrania.sunsetEditor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps into the app's private "imageDir" folder. Both methods return the folder's path,
 * to which callers append "/" and the file name.
 */
public class PixtorUtils {

    public static String saveToInternalStorage(Context context, String name, Bitmap bitmap) {
        return save(context, name + ".png", bitmap, Bitmap.CompressFormat.PNG);
    }

    public static String saveToInternalStorageJpg(Context context, String name, Bitmap bitmap) {
        return save(context, name + ".jpg", bitmap, Bitmap.CompressFormat.JPEG);
    }

    private static String save(Context context, String fileName, Bitmap bitmap, Bitmap.CompressFormat format) {
        // getDir creates the folder when it does not exist yet.
        File directory = context.getDir("imageDir", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(directory, fileName))) {
            // Quality 100 matters for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }
}
