/*
 * Lets the user cut a foreground out of a picture with OpenCV's grabCut, then refine the cut by
 * hand. Setup resizes the chosen image, saves it as a JPEG in internal storage and builds an
 * overlay that the user strokes on. The bounding box of the last stroke, scaled from view to
 * bitmap pixels, seeds ProcessImageTask. That task runs grabCut in rectangle mode and keeps its
 * label mask in grabMask and its colour models in bgdModel and fgdModel. Touch-up passes snapshot
 * strokes from a SimpleDrawingView, stamp them into grabMask as sure foreground or background,
 * rerun grabCut with the same models, and hand the refreshed mask to the UI thread through a PNG
 * file. Each cut is made by Porter-Duff compositing a white-or-transparent mask with the source
 * bitmap, and the latest one is held in the static finalimage before Erase2Activity is started.
 */
package com.telrania.sunsetEditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telrania.sunsetEditor.utils.PixtorUtils;
import com.telrania.sunsetEditor.utils.ResizeImage;
import com.telrania.sunsetEditor.view.SimpleDrawingView;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * The crop pass has to finish before any touch-up pass runs, because both touch-up passes write
 * strokes into grabMask, which stays null until ProcessImageTask assigns it.
 */
public class GrabCutActivity extends Activity{

    private static final String TAG = "GrabCutActivity";
    static {
        // initDebug loads the OpenCV native library packaged with the app; a failure is only
        // logged and the class still loads.
        boolean openCVLoadFailed = !OpenCVLoader.initDebug();
        Log.d(TAG, openCVLoadFailed ? "OpenCV not loaded" : "OpenCV loaded");
    }
    /**
     * Bitmap the user sees and that every cut is composited from; setPic may replace it with a
     * downsampled decode of the saved file.
     */
    Bitmap sourceBitmap;
    /**
     * Path of the saved working JPEG; the touch-up passes write their mask beside it as imagePath
     * plus ".png".
     */
    String imagePath;
    String maskImagePath;
    /**
     * Single-channel grabCut label mask. Touch-up passes write strokes into this same Mat and
     * grabCut refines it in place, so labels accumulate across passes.
     */
    Mat grabMask;
    private int screenHeight;
    private int screenWidth;
    /**
     * Result of the crop pass; static, so it outlives this instance. The touch-up passes here
     * composite against it without reassigning it.
     */
    public static Bitmap croppedImage;
    public static Bitmap tempBitmap;
    /**
     * Size of sourceBitmap, set during setup and used by initFunction to size overlayBitmap.
     */
    public static int canvaswidth;
    public static int canvasheight;
    /**
     * Latest cut shown to the user; the gcdone button will not continue while it is null.
     */
    public static Bitmap finalimage;
    public static boolean autoCrop = false;
    /**
     * File grabCut reads in the touch-up passes; set equal to imagePath during setup.
     */
    private String originalImagePath;
    private Paint mPaint;
    /**
     * Set by any touch on the image; the crop pass runs only while it is true and clears it when
     * started.
     */
    boolean maskChanged = false;
    private float mX;
    private float mY;
    private Path tmpPath;
    private Canvas pcanvas;
    /**
     * Bounds of the current selection stroke, in view pixels while drawing and in bitmap pixels
     * after touch_up.
     */
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;

    ProgressDialog progressDialog;

    /**
     * maskBitmap is the snapshot of the touch-up strokes; overlayBitmap is a copy of sourceBitmap
     * that selection strokes are drawn into and that the image view shows while selecting.
     */
    Bitmap maskBitmap, overlayBitmap;
    private Bitmap jpg;

    ImageView imageView;
    LinearLayout imageContainer;
    RelativeLayout imageLayout;
    RelativeLayout customContainer;
    LinearLayout cropBar;
    LinearLayout touchupBar;
    Button cropButton;
    /**
     * Corners of the grabCut rectangle, written by touch_up and read by the crop pass.
     */
    Point rectTopLeft ;
    Point rectBottomRight;

    SimpleDrawingView drawingView;
    /**
     * Chooses the touch-up pass for callWorkerThread: 2 removes, 3 adds; the black and white
     * buttons switch it.
     */
    private int threadId = 2;

    /**
     * Colour models learned by the crop pass and reused by every later grabCut call; replacing
     * them between passes would drop what the crop pass learned.
     */
    Mat bgdModel = new Mat();
    Mat fgdModel = new Mat();

    /**
     * Copies the pixels into a new RGB_565 bitmap, which has no alpha and keeps 5, 6 and 5 bits of
     * red, green and blue; the input bitmap is left as it is.
     */
    private Bitmap toRGB565(Bitmap bitmap) {
        int[] pixel = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixel, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap rgb565Bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        rgb565Bitmap.setPixels(pixel, 0, rgb565Bitmap.getWidth(), 0, 0, rgb565Bitmap.getWidth(), rgb565Bitmap.getHeight());
        return rgb565Bitmap;
    }

    // packs the pixels of the bitmap as ARGB bytes, four per pixel
    private byte[] rgbValuesFromBitmap(Bitmap bitmap) {
        // The identity colour matrix leaves colours unchanged, so this draw just copies the bitmap
        // into an ARGB_8888 one.
        ColorMatrix colorMatrix = new ColorMatrix();
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        Bitmap argbBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(argbBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int totalPixels = width * height;
        byte[] argbValues = new byte[totalPixels * 4];
        int[] pixels = new int[totalPixels];
        argbBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < totalPixels; i++) {
            int pixel = pixels[i];
            int alpha = Color.alpha(pixel);
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            int index = i * 4;
            // The byte cast keeps the low eight bits, so channel values above 127 read back
            // negative: red 200 is stored as -56.
            argbValues[index] = (byte) alpha;
            argbValues[index + 1] = (byte) red;
            argbValues[index + 2] = (byte) green;
            argbValues[index + 3] = (byte) blue;
        }
        return argbValues;
    }

    /**
     * Touch-up pass whose result can only shrink the cut, because the refreshed mask is
     * intersected with croppedImage.
     */
    public class ImageProcessMaskRemove extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Processing Image...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // onPreExecute runs on the UI thread, so the strokes are captured from the drawing
            // view here, before the background step reads maskBitmap.
            drawingView.setDrawingCacheEnabled(true);
            maskBitmap = Bitmap.createBitmap(drawingView.getDrawingCache());
            drawingView.destroyDrawingCache();
            // The returned value is treated as a directory and the file name is appended to it.
            maskImagePath = PixtorUtils.saveToInternalStorage(GrabCutActivity.this, "maskImage", maskBitmap);
            maskImagePath = maskImagePath + "/" + "maskImage.jpg";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs grabCut off the UI thread; the refreshed mask reaches onPostExecute through the
            // PNG written at imagePath plus ".png".
            imageProcessUsingMask();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reads back the mask PNG just written, e.g. temp.jpg.png beside temp.jpg.
            jpg=BitmapFactory.decodeFile(imagePath+".png");
            drawingView.clear();
            // DST_IN keeps croppedImage only where the new mask is opaque, so pixels outside the
            // first crop cannot come back in this pass.
            finalimage = cutBitmapDST_IN(croppedImage, jpg);
            imageView.setImageBitmap(finalimage);
            progressDialog.dismiss();
        }
    }
    /**
     * Touch-up pass that can grow the cut: the refreshed mask cuts a new piece out of
     * sourceBitmap, which is then drawn over croppedImage.
     */
    public class ImageProcessMaskAdd extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Processing Image...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            drawingView.setDrawingCacheEnabled(true);
            maskBitmap = Bitmap.createBitmap(drawingView.getDrawingCache());
            drawingView.destroyDrawingCache();
            maskImagePath = PixtorUtils.saveToInternalStorage(GrabCutActivity.this, "maskImage", maskBitmap);
            maskImagePath = maskImagePath + "/" + "maskImage.jpg";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Same grabCut step as the remove pass; the two passes differ only in how
            // onPostExecute composites the mask.
            imageProcessUsingMask();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            jpg=BitmapFactory.decodeFile(imagePath+".png");
            Bitmap keptImage = cutBitmapDST_IN(sourceBitmap, jpg);
            // keptImage is drawn over croppedImage with normal alpha blending, so the result is
            // the union of the first crop and what the new mask keeps.
            finalimage = addImages(croppedImage, keptImage);
            imageView.setImageBitmap(finalimage);
            drawingView.clear();
            progressDialog.dismiss();
        }
    }

    /**
     * Crop pass: seeds grabCut with the rectangle from the last selection stroke and produces
     * croppedImage.
     */
    private class ProcessImageTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println(tempBitmap);
            progressDialog.setMessage("Processing Image...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            // imread with default flags yields 8-bit three-channel BGR, the input grabCut takes;
            // this file is the working JPEG that setPic keeps the same size as sourceBitmap.
            Mat img = Imgcodecs.imread(imagePath);

            Mat background = new Mat(img.size(), CvType.CV_8UC3, new Scalar(255, 255, 255));
            Mat mask = new Mat();
            Mat foreground = new Mat(1, 1, CvType.CV_8UC1, new Scalar(3.0));
            Mat unusedModel = new Mat();
            // Built from the two corners in bitmap pixels; corners (40,60) and (300,420) give x
            // 40, y 60, width 260, height 360.
            Rect box = new Rect(rectTopLeft,rectBottomRight);
            int iters = 1;

            // GC_INIT_WITH_RECT: everything outside box is fixed as background and the models are
            // learned from this image. bgdModel and fgdModel are fields, so later touch-up passes
            // reuse what this pass learned.
            Imgproc.grabCut(img, mask, box, bgdModel, fgdModel, iters, Imgproc.GC_INIT_WITH_RECT);
            System.out.println("BBBBBB " + bgdModel.size() + " FFFFFF " + fgdModel.size());
            System.out.println("BGMODEL " + bgdModel.dump() + " FGMODEL " + fgdModel.dump());
            System.out.println("image mat" + img.toString());
            // Kept for the touch-up passes, which stamp strokes into this Mat.
            grabMask=mask;
            // The labels become a 4-channel white-or-transparent image, and DST_IN then keeps
            // sourceBitmap pixels only where it is opaque.
            Mat result = resultMaskToMatrix(sourceBitmap,mask);
            Imgproc.cvtColor(result,result,Imgproc.COLOR_RGB2RGBA);
            Bitmap bm = convertMatToBitmap(result);
            croppedImage = cutBitmapDST_IN(sourceBitmap,bm);

            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            imageView.setImageBitmap(croppedImage);
            // Shows the stroke view for touch-up and removes the selection listener, so later
            // touches no longer change the rectangle.
            drawingView.setVisibility(View.VISIBLE);
            System.out.println("MASK VIEW WID "+ drawingView.getWidth()+"MASK VIEW HEI "+drawingView.getHeight());
            imageView.setOnTouchListener(null);
            finalimage = croppedImage;
            if(touchupBar.getVisibility() == View.GONE) {
                touchupBar.setVisibility(View.VISIBLE);
                cropBar.setVisibility(View.GONE);
            }
            findViewById(R.id.help_screen).setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }

    /**
     * bitmapToMat fills a 4-channel RGBA Mat, replacing the 3-channel one allocated here.
     */
    public Mat convertBitmapToCvMat(Bitmap bitmap) {
        bitmap=toRGB565(bitmap);
        Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);
        org.opencv.android.Utils.bitmapToMat(bitmap, mat);
        return mat;
    }

    /**
     * Stamps strokes into grabMask in place and returns that same Mat: opaque pure white becomes
     * GC_FGD, opaque pure black GC_BGD, and every other pixel keeps its earlier label. For example
     * an anti-aliased stroke edge of grey 128 counts towards rem and is left as it was. grabMask
     * has to exist already, which needs a finished crop pass.
     */
    public Mat convertMaskBitmapToCvMat(Bitmap bitmap) {
        // The converted copy supplies only width and height; colours are read from the original
        // bitmap, whose alpha the test checks.
        Bitmap converted = toRGB565(bitmap);
        int row = converted.getHeight();
        int col = converted.getWidth();
        Mat mat = grabMask;
        int red, blue, green, alpha;
        int fgd,bgd,rem;
        fgd = bgd = rem = 0;
        for(int i=0;i<col;i++) {
            for(int j=0;j<row;j++) {

                red = Color.red(bitmap.getPixel(i, j));
                blue = Color.blue(bitmap.getPixel(i, j));
                green = Color.green(bitmap.getPixel(i, j));
                alpha = Color.alpha(bitmap.getPixel(i, j));
                if (red == 255 && green == 255 && blue == 255 && alpha == 255)
                {
                    // Mat.put takes row then column, so the pixel at x i, y j goes to mask cell
                    // (j, i).
                    mat.put(j, i, new double[]{Imgproc.GC_FGD});
                    fgd++;
                }
                else if (red == 0 && green == 0 && blue == 0 && alpha == 255)
                {
                    mat.put(j, i, new double[]{Imgproc.GC_BGD});
                    bgd++;
                }
                else
                    rem++;

            }
        }
        System.out.println("FGD "+ fgd + " BGD " + bgd + " REM " + rem);

        return mat;
    }

    public Bitmap convertMatToBitmap(Mat mat) {
        // matToBitmap needs a bitmap the same size as the Mat, so both dimensions come from the
        // Mat.
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        org.opencv.android.Utils.matToBitmap(mat,bitmap);
        return bitmap;
    }

    /**
     * Draws foreground over background with default source-over blending; the output has
     * background's size and foreground sits at the origin.
     */
    private Bitmap addImages(Bitmap background, Bitmap foreground)
    {
        // use background bitmap as base on canvas
        Bitmap workingBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(workingBitmap);

        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, null);
        return workingBitmap;
    }

    /**
     * Each cutBitmap helper draws background unchanged, then foreground at the origin with the
     * named Porter-Duff mode, into a new bitmap of background's size; CLEAR empties the area
     * foreground covers.
     */
    public Bitmap cutBitmapCLEAR(Bitmap background, Bitmap foreground)
    {
        // use background bitmap as base on canvas
        Bitmap workingBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(workingBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, paint);
        paint.setXfermode(null);
        return workingBitmap;
    }

    /**
     * DST_IN scales background by foreground's alpha: mask alpha 255 keeps a pixel, 0 makes it
     * transparent, 128 roughly halves its alpha.
     */
    public Bitmap cutBitmapDST_IN(Bitmap background, Bitmap foreground)
    {
        // use background bitmap as base on canvas
        Bitmap workingBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(workingBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, paint);
        paint.setXfermode(null);
        return workingBitmap;
    }

    /**
     * DST_OUT keeps background where foreground is transparent and removes it where foreground is
     * opaque.
     */
    public Bitmap cutBitmapDST_OUT(Bitmap background, Bitmap foreground)
    {
        // use background bitmap as base on canvas
        Bitmap workingBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(workingBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, paint);
        paint.setXfermode(null);
        return workingBitmap;
    }

    /**
     * SRC_IN shows foreground only where background is opaque.
     */
    public Bitmap cutBitmapSRC_IN(Bitmap background, Bitmap foreground)
    {
        // use background bitmap as base on canvas
        Bitmap workingBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(workingBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, paint);
        paint.setXfermode(null);
        return workingBitmap;
    }

    /**
     * SRC_OUT shows foreground only where background is transparent.
     */
    public Bitmap cutBitmapSRC_OUT(Bitmap background, Bitmap foreground)
    {
        // use background bitmap as base on canvas
        Bitmap workingBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(workingBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, paint);
        paint.setXfermode(null);
        return workingBitmap;
    }

    /**
     * Installs the selection listener; every event, whatever its action, marks the selection
     * changed and shows overlayBitmap with the strokes.
     */
    public void enableSelection(){
        // With an image loaded the flag starts cleared, so the crop pass waits for a stroke.
        if(imagePath != null){
            maskChanged = false;
        }
        imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touch_start(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touch_move(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        touch_up();
                        break;
                }
                maskChanged = true;
                imageView.setImageBitmap(overlayBitmap);
                return true;
            }
        });
    }

    /**
     * Each press starts a new stroke and restarts the bounds at the touch point, so the rectangle
     * reflects the latest stroke alone.
     */
    private void touch_start(float x, float y) {
        tmpPath.reset();
        tmpPath.moveTo(x, y);
        mX = x;
        mY = y;
        minX = x;
        minY = y;
        maxX = x;
        maxY = y;
        mPaint.setStrokeWidth(20f);
    }

    private final float TOUCH_TOLERANCE = 1;

    /**
     * will update the bounding rectangle's position if the current touch position is beyond the limits
     */
    private void touch_move(float x, float y) {
        // Moves shorter than TOUCH_TOLERANCE on both axes are ignored and do not widen the bounds.
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

            // Smooths with a quadratic curve whose control point is the previous touch and whose
            // end is the midpoint: from (10,10) to (20,14) it ends at (15,12), where the next
            // segment starts.
            tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            // Each segment is drawn into overlayBitmap straight away, so the path only ever holds
            // the current segment.
            pcanvas.drawPath(tmpPath, mPaint);
            tmpPath.reset();
            tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;

            minX = Math.min(minX, x);
            minY = Math.min(minY, y);

            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);

        }
    }

    /**
     * Stores the bounds in view pixels; the conversion then rescales them to bitmap pixels and
     * writes the corners again.
     */
    private void touch_up() {
        rectTopLeft.x = minX ;
        rectTopLeft.y = minY ;
        rectBottomRight.x = maxX ;
        rectBottomRight.y = maxY ;
        Log.i("GrabCut", "minx.." + minX + "minY.." + minY + "maxX..." + maxX + " maxY..." + maxY);
        Log.i("GrabCut", "canvas height..." + pcanvas.getWidth() + pcanvas.getHeight());

        convertViewTouchToBitmapTouchCoordinate();

        tmpPath.reset();
    }


    /**
     * Scales per axis by bitmap size over view size: a 720 by 960 bitmap in a 360 by 480 view
     * gives ratio 2, so (100,50) maps to (200,100). A view of size 0 gives an infinite ratio in
     * double arithmetic rather than an exception.
     */
    private void convertViewTouchToBitmapTouchCoordinate() {
        double bitmapheight = sourceBitmap.getHeight();
        double bitmapwidth = sourceBitmap.getWidth();
        Log.i("GrabCut", "bitmap height is..." + bitmapheight
                + "bitmap width is....." + bitmapwidth);
        double viewheight = imageView.getHeight();
        double viewwidth = imageView.getWidth();
        double reductionratio_h = bitmapheight / viewheight;
        double reductionratio_w = bitmapwidth / viewwidth;
        Log.i("GrabCut", "width ratio iss..." + reductionratio_w
                + "height ratio iss....." + reductionratio_h);
        // The bounds fields are overwritten, so calling this twice for one stroke would scale them
        // twice.
        minX = (float) (minX * reductionratio_w);

        minY = (float) (minY * reductionratio_h);
        maxX = (float) (maxX * reductionratio_w);
        maxY = (float) (maxY * reductionratio_h);
        rectTopLeft.x = minX;
        rectTopLeft.y = minY;
        rectBottomRight.x = maxX;
        rectBottomRight.y = maxY;
    }

    /**
     * Dispatches by pass number: 1 crop, 2 remove, 3 add; other values do nothing. The crop pass
     * alone is gated on a loaded image and a changed selection.
     */
    public void callWorkerThread(int value) {

        switch (value) {
            case 1:
                if (imagePath != null && maskChanged) {
                    ProcessImageTask task = new ProcessImageTask();
                    task.execute();
                    maskChanged = false;
                }
                break;
            case 2:
                new ImageProcessMaskRemove().execute();
                break;
            case 3:
                new ImageProcessMaskAdd().execute();
                break;
        }
    }

    /**
     * Variant of imageProcessUsingMask without the colour conversion: reads the image, stamps
     * strokes into grabMask and writes the refreshed mask PNG.
     */
    public void imageProcessUsingMaskAdd(){
        Mat img = Imgcodecs.imread(originalImagePath);

        System.out.println("image mat" + img.toString());


        Mat background = new Mat(img.size(), CvType.CV_8UC3, new Scalar(255, 255, 255));
        Mat mask = convertMaskBitmapToCvMat(maskBitmap);

        System.out.println("mask mat" + mask.toString());
        Rect box = new Rect(0,0,0,0);
        Mat foreground = new Mat(1, 1, CvType.CV_8UC1, new Scalar(3.0));
        Mat unusedModel = new Mat();
        int iters = 1;
        System.out.println("BBBBBB1 " + bgdModel.size() + " FFFFFF1 " + fgdModel.size());
        System.out.println("BGMODEL " + bgdModel.dump() + " FGMODEL " + fgdModel.dump());

        // This overload runs in GC_EVAL mode, which ignores the empty box and refines the given
        // mask starting from the models learned earlier.
        Imgproc.grabCut(img, mask, box,bgdModel,fgdModel, iters);
        Mat result = resultMaskToMatrix(sourceBitmap,mask);
        Imgproc.cvtColor(result,result,Imgproc.COLOR_RGB2RGBA);
        Bitmap bm = convertMatToBitmap(result);
        Imgcodecs.imwrite(imagePath+".png",result);
    }

    public void imageProcessUsingMask(){
        Mat img = Imgcodecs.imread(originalImagePath);

        // Converts to the three-channel layout grabCut takes.
        Imgproc.cvtColor(img,img,Imgproc.COLOR_BGRA2BGR);

        System.out.println("image mat" + img.toString());


        Mat background = new Mat(img.size(), CvType.CV_8UC3, new Scalar(255, 255, 255));
        // mask is grabMask itself, so the new strokes and grabCut's refinement both land in the
        // shared mask.
        Mat mask = convertMaskBitmapToCvMat(maskBitmap);

        System.out.println("mask mat" + mask.toString());
        Rect box = new Rect(0,0,0,0);
        Mat foreground = new Mat(1, 1, CvType.CV_8UC1, new Scalar(3.0));
        Mat unusedModel = new Mat();
        int iters = 1;
        System.out.println("BBBBBB1 " + bgdModel.size() + " FFFFFF1 " + fgdModel.size());

        // GC_EVAL again: the zero box is ignored and the models from earlier passes are reused and
        // refitted.
        Imgproc.grabCut(img, mask, box,bgdModel,fgdModel, iters);
        grabMask=mask;
        Mat result = resultMaskToMatrix(sourceBitmap,mask);
        Imgproc.cvtColor(result,result,Imgproc.COLOR_RGB2RGBA);
        Bitmap bm = convertMatToBitmap(result);
        // Every pixel has equal channel values, all 255 or all 0, so imwrite's BGRA channel order
        // makes no difference; PNG keeps the alpha that onPostExecute relies on.
        Imgcodecs.imwrite(imagePath+".png",result);
    }
    /**
     * Needs canvaswidth, canvasheight and sourceBitmap set first; builds the stroke paint and an
     * overlay holding a copy of sourceBitmap.
     */
    public void initFunction()
    {

        mPaint = new Paint();
        // Under DST_IN, alpha 0 multiplies the overlay's alpha by zero wherever the stroke lands,
        // and the blur filter softens the stroke's edges.
        mPaint.setAlpha(0x00);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(20f);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setMaskFilter(new BlurMaskFilter(15,BlurMaskFilter.Blur.NORMAL));
        mPaint.setFilterBitmap(false);

        tmpPath = new Path();
        overlayBitmap = Bitmap.createBitmap(canvaswidth, canvasheight, Bitmap.Config.ARGB_8888);
        pcanvas = new Canvas();
        pcanvas.setBitmap(overlayBitmap);
        pcanvas.drawBitmap(sourceBitmap,0,0,null);
    }

    /**
     * Setup for the image chosen before this activity started: resize to screen width, save as
     * temp.jpg, decode, size the container, then build the overlay; the canvas sizes are set
     * before initFunction reads them.
     */
    public void insertImage(){
        if(drawingView.getVisibility() == View.VISIBLE)
            drawingView.setVisibility(View.GONE);
        sourceBitmap = new ResizeImage(getApplicationContext()).getBitmap(ImageSelectActivity.selectedImagePath, screenWidth);
        // The returned value is treated as a directory and temp.jpg appended, giving the path
        // grabCut reads.
        imagePath = PixtorUtils.saveToInternalStorageJpg(this, "temp", sourceBitmap);
        imagePath += "/" + "temp.jpg";
        originalImagePath = imagePath;
        setPic();
        ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
        params.width = sourceBitmap.getWidth();
        params.height = sourceBitmap.getHeight();
        imageContainer.setLayoutParams(params);
        canvasheight = sourceBitmap.getHeight();
        canvaswidth = sourceBitmap.getWidth();
        customContainer.addView(drawingView);
        System.out.println("WIDTH OF BITMAP " + sourceBitmap.getWidth() + "HEIGHT OF BITMAP" + sourceBitmap.getHeight());
        System.out.println("MASK VIEW WID "+ drawingView.getWidth()+"MASK VIEW HEI "+drawingView.getHeight());
        initFunction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1:
                if(resultCode == RESULT_OK) {
                    if (drawingView.getVisibility() == View.VISIBLE)
                        drawingView.setVisibility(View.GONE);
                    Uri imageUri = data.getData();
                    // Resolves the content URI to a file path through the MediaStore DATA column,
                    // reading the cursor's first row.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(imageUri,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);
                    cursor.close();
                    sourceBitmap = new ResizeImage(getApplicationContext()).getBitmap(imagePath, screenWidth);
                    imagePath = PixtorUtils.saveToInternalStorageJpg(this, "temp", sourceBitmap);
                    imagePath += "/" + "temp.jpg";
                    originalImagePath = imagePath;

                    setPic();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
                    params.width = sourceBitmap.getWidth();
                    params.height = sourceBitmap.getHeight();
                    params.rightMargin = (screenWidth - canvaswidth) / 2;
                    params.topMargin = (screenHeight - canvasheight) / 2;
                    params.setMargins((screenWidth - canvaswidth) / 2, (screenHeight - canvasheight) / 2, 0, 0);
                    imageContainer.setLayoutParams(params);
                    canvasheight = sourceBitmap.getHeight();
                    canvaswidth = sourceBitmap.getWidth();
                    RelativeLayout.LayoutParams cp = (RelativeLayout.LayoutParams) customContainer.getLayoutParams();
                    cp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                    cp.width = sourceBitmap.getWidth();
                    cp.height = sourceBitmap.getHeight();
                    cp.rightMargin = (screenWidth - canvaswidth) / 2;
                    cp.topMargin = (screenHeight - canvasheight) / 2;
                    customContainer.setLayoutParams(cp);
                    customContainer.addView(drawingView,params);
                    System.out.println("WIDTH OF BITMAP " + sourceBitmap.getWidth() + "HEIGHT OF BITMAP" + sourceBitmap.getHeight());
                    System.out.println("MASK VIEW WID "+ drawingView.getWidth()+"MASK VIEW HEI "+drawingView.getHeight());
                    initFunction();
                }
                break;
            // Erase2Activity has finished; this activity returns RESULT_OK whatever its result
            // code was and drops the static cut.
            case 2:
                drawingView.clear();
                finalimage = null;
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finalimage is static, so it is cleared here so that this cut does not outlast the
        // activity.
        finalimage = null;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_grab_cut);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        imageView = findViewById(R.id.imgDisplay);
        imageContainer = findViewById(R.id.img_container);
        cropBar = findViewById(R.id.crop_bar);
        touchupBar = findViewById(R.id.touchup_bar);
        imageLayout = findViewById(R.id.image_layout);
        customContainer = findViewById(R.id.customContainer);
        cropButton = findViewById(R.id.crop);
        // The dialog, corner points and drawing view are created before insertImage and
        // enableSelection, which use the drawing view and corners.
        progressDialog = new ProgressDialog(this);
        rectTopLeft = new Point();
        rectBottomRight = new Point();
        drawingView = new SimpleDrawingView(GrabCutActivity.this);
        insertImage();
        enableSelection();

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as callWorkerThread(1): the crop pass starts only with an image and a
                // changed selection.
                if (imagePath != null) {
                    if (maskChanged) {
                        ProcessImageTask task = new ProcessImageTask();
                        task.execute();
                        maskChanged = false;
                    }
                }
                setColor(1);
            }
        });

        findViewById(R.id.white).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strokes are cleared, so a pass sees only strokes drawn since the colour was
                // chosen; white selects the add pass.
                drawingView.clear();
                drawingView.setStrokeColorW();
                threadId = 3;
                setColor(3);
            }
        });

        findViewById(R.id.black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Black selects the remove pass, the default threadId.
                drawingView.clear();
                drawingView.setStrokeColorB();
                threadId = 2;
                setColor(1);
            }
        });

        findViewById(R.id.ok_touchup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the pass chosen by the last colour button, 2 or 3.
                callWorkerThread(threadId);
                setColor(2);
            }
        });
        findViewById(R.id.gcdone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finalimage is set by the crop and touch-up passes; static autoCrop is set before
                // Erase2Activity starts, and its result comes back as request 2.
                if(finalimage != null){
                    autoCrop = true;
                    Intent i = new Intent(GrabCutActivity.this, Erase2Activity.class);
                    startActivityForResult(i, 2);
                }
                else{
                    Toast.makeText(GrabCutActivity.this,"clip on the crop button first...",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Highlights one button in cyan and clears the other two: 1 black, 2 ok, 3 white; other values
     * change nothing.
     */
    public void setColor(int val) {
        switch(val) {
            case 1:
                findViewById(R.id.black).setBackgroundColor(Color.CYAN);
                findViewById(R.id.ok_touchup).setBackgroundColor(Color.TRANSPARENT);
                findViewById(R.id.white).setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                findViewById(R.id.black).setBackgroundColor(Color.TRANSPARENT);
                findViewById(R.id.ok_touchup).setBackgroundColor(Color.CYAN);
                findViewById(R.id.white).setBackgroundColor(Color.TRANSPARENT);
                break;
            case 3:
                findViewById(R.id.black).setBackgroundColor(Color.TRANSPARENT);
                findViewById(R.id.ok_touchup).setBackgroundColor(Color.TRANSPARENT);
                findViewById(R.id.white).setBackgroundColor(Color.CYAN);
                break;
        }
    }

    private void setPic() {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // First decode reads only the image size, without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Integer division: 1440 by 2048 gives min(2,2) = 2, halving each side; an image narrower
        // than 720 or shorter than 1024 gives 0, which BitmapFactory treats as 1.
        int scaleFactor = Math.min(photoW / 720, photoH / 1024);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        sourceBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        // grabCut reads the file, so a downsampled picture replaces it to keep both the same size.
        if (scaleFactor > 1)
            PixtorUtils.saveToInternalStorageJpg(this, "temp", sourceBitmap);
        imageView.setImageBitmap(sourceBitmap);
    }

    public void removehelp(View v) {
        v.setVisibility(View.GONE);
    }


    /**
     * Maps each grabCut label to a 4-channel pixel: GC_FGD and GC_PR_FGD become 255 on all four
     * channels, GC_BGD and GC_PR_BGD become zero. It loops over the bitmap's size, so mat must be
     * at least that large.
     */
    public Mat resultMaskToMatrix(Bitmap bitmap,Mat mat)
    {
        Mat resultMask=new Mat(bitmap.getHeight(),bitmap.getWidth(),CvType.CV_8UC4,new Scalar(0));
        // The label mask has one channel, so get fills and the test reads only value[0].
        byte []value=new byte[3];
        for(int i=0;i<bitmap.getHeight();i++)
        {
            for (int j=0;j<bitmap.getWidth();j++)
            {
                mat.get(i,j,value);
                // A fresh zero array per pixel means any other label also ends up transparent.
                byte[] maskcolour=new byte[4];
                if(value[0]==Imgproc.GC_PR_FGD || value[0]==Imgproc.GC_FGD)
                {
                    maskcolour[0]= (byte) 255;
                    maskcolour[1]= (byte) 255;
                    maskcolour[2]= (byte) 255;
                    maskcolour[3]= (byte) 255;
                }
                else if(value[0]==Imgproc.GC_BGD|| value[0]==Imgproc.GC_PR_BGD)
                {
                    maskcolour[0]= 0;
                    maskcolour[1]= 0;
                    maskcolour[2]= 0;
                    maskcolour[3]= 0;

                }
                //RGBA
                resultMask.put(i,j,maskcolour);
            }
        }
        return resultMask;




    }


}
