// Stand-in for OpenCV's Android Utils: the Android half of OpenCV cannot run on a JVM, so the
// Bitmap <-> Mat conversions are done here in Java, pixel by pixel, in Android OpenCV's RGBA order.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Fills mat (reallocated as CV_8UC4 of the bitmap's size) with the bitmap's RGBA pixels. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] argb = new int[w * h];
        // getPixels gives unpremultiplied colours; the real Utils copies the stored premultiplied
        // bytes, so translucent pixels differ.
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0, j = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[j++] = (byte) (c >> 16);
            rgba[j++] = (byte) (c >> 8);
            rgba[j++] = (byte) c;
            rgba[j++] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Writes a CV_8UC1 (grey), CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat of the bitmap's size into it. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int cn = mat.channels();
        if (mat.cols() != w || mat.rows() != h || mat.depth() != CvType.CV_8U
                || (cn != 1 && cn != 3 && cn != 4)) {
            throw new IllegalArgumentException("Mat must be CV_8UC1, CV_8UC3 or CV_8UC4 of the bitmap's size");
        }
        byte[] src = new byte[w * h * cn];
        mat.get(0, 0, src);
        int[] argb = new int[w * h];
        for (int i = 0, j = 0; i < argb.length; i++, j += cn) {
            int r = src[j] & 0xff;
            int g = cn == 1 ? r : src[j + 1] & 0xff;
            int b = cn == 1 ? r : src[j + 2] & 0xff;
            int a = cn == 4 ? src[j + 3] & 0xff : 255;
            argb[i] = a << 24 | r << 16 | g << 8 | b;
        }
        // The mat is also read as unpremultiplied here, unlike the real Utils' raw write.
        bmp.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
