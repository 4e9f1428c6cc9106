/*
 * Lets the user rotate, mirror and outline-crop a picture before passing it on to Erase2Activity.
 * onCreate loads the selected image, scaled to the screen width, into the static imageBitmap and
 * shows it in SomeView2. Rotate and flip replace imageBitmap and clear any drawn outline. Crop
 * runs only while outlineDrawn is true and starts CreateCropImage, which masks imageBitmap by
 * SomeView2.points, stores and saves the result, then starts Erase2Activity for result. Each of
 * the four buttons, when pressed, takes the selected color for itself and its label and resets the
 * other three to the normal color.
 */
package com.telrania.sunsetEditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.sunsetEditor.utils.PixtorUtils;
import com.telrania.sunsetEditor.utils.ResizeImage;
import com.telrania.sunsetEditor.view.SomeView2;

public class CropActivity extends Activity {
    ImageView resetButton, cropButton,rotateButton, flipButton;
    /**
     * Shared static image that every step reads and replaces in turn: the load, each rotation,
     * each flip and the crop.
     */
    public static Bitmap imageBitmap;
    /**
     * The crop button proceeds only while this is true. Reset, rotate, flip and startCrop all
     * clear it.
     */
    public static boolean outlineDrawn =false;
    SomeView2 cropView;
    /**
     * rotateCount counts rotate presses, and rotateImage keeps it within 1 to 5.
     */
    int screenWidth, screenHeight, rotateCount;
    Intent resultIntent;
    RelativeLayout scaleLayout;
    Bitmap croppedBitmap;
    public boolean crop;
    ImageView helpView;
    /**
     * True after an odd number of rotate presses; flipVertically reads it to pick the mirror axis.
     */
    boolean flipped;
    Matrix rotateMatrix;
    TextView resetText,rotateText,flipText,cropText;
    int selectedColor, normalColor;
    private ProgressDialog progressDialog;
    /**
     * Set only by the crop task, so onBackPressed returns null here if no crop has run.
     */
    String savedImagePath;

    /**
     * The intent is built before the task starts because onPostExecute launches it once the
     * cropped image is saved.
     */
    public void startCrop() {
        resultIntent = new Intent(this, Erase2Activity.class);
        resultIntent.putExtra("crop", true);
        crop = true;
        CropActivity.outlineDrawn =false;
        new CreateCropImage().execute();

    }

    /**
     * Builds croppedBitmap as a copy of imageBitmap masked by the outline in SomeView2.points. With
     * keepPortion true it keeps the inside; with false it keeps the outside.
     */
    public void finalImage(boolean keepPortion) {
        System.out.println("ImageCrop=-=-=-=-=-");
        croppedBitmap = Bitmap.createBitmap(CropActivity.imageBitmap.getWidth(), CropActivity.imageBitmap.getHeight(), CropActivity.imageBitmap.getConfig());

        Canvas pathCanvas = new Canvas(croppedBitmap);
        Paint paintScreen = new Paint();
        // A blur radius of 40 feathers the mask's edge, so its alpha fades across the outline and
        // the cut-out gets a soft border instead of a hard one.
        paintScreen.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        paintScreen.setAntiAlias(true);

        Path pathPnt = new Path();
        // Joins the points in order, moving to the first and drawing lines to the rest: points
        // (10,10), (50,10), (30,40) give a triangle. An empty list gives an empty path, and SRC_IN
        // then leaves croppedBitmap fully transparent.
        for (int i = 0; i < SomeView2.points.size(); i++) {
            if (i == 0)
                pathPnt.moveTo(SomeView2.points.get(i).x, SomeView2.points.get(i).y);
            else
                pathPnt.lineTo(SomeView2.points.get(i).x, SomeView2.points.get(i).y);
        }
        System.out.println("points"+SomeView2.points.size());
        // The paint keeps its default fill style, so the outline is filled as a region, implicitly
        // closed back to the first point. This gives a mask that is opaque inside and transparent
        // outside.
        pathCanvas.drawPath(pathPnt, paintScreen);

        // SRC_IN keeps the image only where the mask has alpha, which is the inside. SRC_OUT keeps
        // it only where the mask is transparent, which is the outside. Both modes drop the mask's
        // own color.
        if (keepPortion) {
            paintScreen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paintScreen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        pathCanvas.drawBitmap(CropActivity.imageBitmap, 0f, 0f, paintScreen);

    }

    /**
     * When flipped is true it mirrors top to bottom; otherwise it mirrors left to right.
     * rotateImage sets flipped to true after an odd number of rotations.
     */
    public void flipVertically(Bitmap src) {
        // create new matrix object
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();

        // if vertical axis is specified

        if (flipped) {
            // preScale(1, -1) negates y and preScale(-1, 1) negates x. With filter set to true,
            // createBitmap then resamples the source into a new mirrored bitmap of the same size.
            matrix.preScale(1, -1);
        } else
            matrix.preScale(-1, 1);

        // create a bit map that is flipped
        CropActivity.imageBitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
        cropView.setImageBitmap(CropActivity.imageBitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Either code finishes this screen with RESULT_OK. Code 101 is the Erase2Activity launch
        // from the crop task, and that path also drops the shared bitmap.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if(requestCode == 101 && resultCode == RESULT_OK){
            CropActivity.imageBitmap=null;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Hands back the saved crop path under the "Bitmap" extra and finishes.
        Intent resultData = new Intent();
        resultData.putExtra("Bitmap", savedImagePath);
        setResult(RESULT_OK, resultData);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_crop);

        Display display =getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        helpView = findViewById(R.id.help);
        scaleLayout =findViewById(R.id.scaleLayot);
        cropButton = findViewById(R.id.cropButton);
        resetButton = findViewById(R.id.resetbtn);
        rotateButton = findViewById(R.id.rotatebtn);
        flipButton = findViewById(R.id.flipbtn);
        selectedColor = getResources().getColor(R.color.cyan);
        normalColor = getResources().getColor(R.color.colorSecondaryText);
        resetText =findViewById(R.id.resettxt);
        rotateText =findViewById(R.id.rotatetxt);
        flipText =findViewById(R.id.fliptxt);
        cropText =findViewById(R.id.croptxt);
        rotateMatrix = new Matrix();
        cropView =findViewById(R.id.imagecrop);
        // Resizing to the screen width keeps the bitmap close to the view's size. Every later
        // rotation, flip and crop works on this scaled copy.
        CropActivity.imageBitmap = new ResizeImage(this).getBitmap(ImageSelectActivity.selectedImagePath,screenWidth);
        cropView.setImageBitmap(imageBitmap);

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // outlineDrawn is static and is cleared here whenever an edit could make the
                // outline stale, so a crop only runs on an outline drawn over the current image.
                if (CropActivity.outlineDrawn) {
                    startCrop();
                } else {
                    Toast.makeText(CropActivity.this,"Plz select the image to crop",Toast.LENGTH_SHORT).show();
                }
                resetButton.setColorFilter(normalColor);
                cropButton.setColorFilter(selectedColor);
                flipButton.setColorFilter(normalColor);
                rotateButton.setColorFilter(normalColor);

                resetText.setTextColor(normalColor);
                cropText.setTextColor(selectedColor);
                flipText.setTextColor(normalColor);
                rotateText.setTextColor(normalColor);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cropView.resetView();
                CropActivity.outlineDrawn =false;

                resetButton.setColorFilter(selectedColor);
                cropButton.setColorFilter(normalColor);
                flipButton.setColorFilter(normalColor);
                rotateButton.setColorFilter(normalColor);

                resetText.setTextColor(selectedColor);
                cropText.setTextColor(normalColor);
                flipText.setTextColor(normalColor);
                rotateText.setTextColor(normalColor);
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateCount++;
                // Rotation changes the image's geometry, so an existing outline is discarded
                // before the new bitmap is shown.
                if (CropActivity.outlineDrawn) {
                    cropView.resetView();
                    CropActivity.outlineDrawn =false;
                }
                rotateImage();

                resetButton.setColorFilter(normalColor);
                cropButton.setColorFilter(normalColor);
                flipButton.setColorFilter(normalColor);
                rotateButton.setColorFilter(selectedColor);

                resetText.setTextColor(normalColor);
                cropText.setTextColor(normalColor);
                flipText.setTextColor(normalColor);
                rotateText.setTextColor(selectedColor);

            }
        });
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CropActivity.outlineDrawn) {
                    cropView.resetView();
                    CropActivity.outlineDrawn =false;
                }
                // flipVertically sets imageBitmap to a new mirrored bitmap and shows it.
                flipVertically(CropActivity.imageBitmap);

                resetButton.setColorFilter(normalColor);
                cropButton.setColorFilter(normalColor);
                flipButton.setColorFilter(selectedColor);
                rotateButton.setColorFilter(normalColor);

                resetText.setTextColor(normalColor);
                cropText.setTextColor(normalColor);
                flipText.setTextColor(selectedColor);
                rotateText.setTextColor(normalColor);
            }
        });
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpView.setVisibility(View.GONE);
            }
        });
    }
    @Override
    protected void onRestart() {
        // On return to this screen the help overlay is shown again and the drawn outline is
        // cleared.
        helpView.setVisibility(View.VISIBLE);
        cropView.resetView();
        super.onRestart();
    }
    /**
     * rotateMatrix is never reset, so it always holds a net 90 degrees: 90 at press 1, then 90 +
     * 360 = 450 at press 2, and so on. Each press therefore turns the current bitmap a further
     * quarter turn. A 400x300 bitmap becomes 300x400 after one press and 400x300 after two.
     */
    public void rotateImage() {
        switch (rotateCount) {
            case 1:
                rotateMatrix.postRotate(90);
                flipped = true;
                CropActivity.imageBitmap = Bitmap.createBitmap(CropActivity.imageBitmap, 0, 0, CropActivity.imageBitmap.getWidth(), CropActivity.imageBitmap.getHeight(), rotateMatrix, true);
                break;
            case 2:
                rotateMatrix.postRotate(360);
                flipped = false;
                CropActivity.imageBitmap = Bitmap.createBitmap(CropActivity.imageBitmap, 0, 0, CropActivity.imageBitmap.getWidth(), CropActivity.imageBitmap.getHeight(), rotateMatrix, true);
                break;
            case 3:
                rotateMatrix.postRotate(360);
                flipped = true;
                CropActivity.imageBitmap = Bitmap.createBitmap(CropActivity.imageBitmap, 0, 0, CropActivity.imageBitmap.getWidth(), CropActivity.imageBitmap.getHeight(), rotateMatrix, true);
                break;
            case 4:
                rotateMatrix.postRotate(360);
                flipped = false;
                CropActivity.imageBitmap = Bitmap.createBitmap(CropActivity.imageBitmap, 0, 0, CropActivity.imageBitmap.getWidth(), CropActivity.imageBitmap.getHeight(), rotateMatrix, true);
                break;
            case 5:
                rotateMatrix.postRotate(360);
                flipped = true;
                // Wrapping to 1 makes the next press case 2, so the count cycles 2 to 5 and
                // flipped keeps alternating with each press.
                rotateCount = 1;
                CropActivity.imageBitmap = Bitmap.createBitmap(CropActivity.imageBitmap, 0, 0, CropActivity.imageBitmap.getWidth(), CropActivity.imageBitmap.getHeight(), rotateMatrix, true);
                break;
            // rotateCount starts at 0, but the click handler increments it before each call, so
            // this case is reached only if rotateImage is called some other way.
            default:
                return;
        }

        cropView.setImageBitmap(CropActivity.imageBitmap);
    }
    /**
     * Produces the cropped image off the UI thread. onPreExecute shows the dialog, doInBackground
     * masks and saves the image, and onPostExecute launches the next screen and dismisses the
     * dialog.
     */
    public class CreateCropImage extends AsyncTask<Void, Void, Void> {
        Path cropPath;
        Canvas cropCanvas;
        private Paint paintScreen, linePaint;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the dialog and the imageBitmap reads happen
            // before any background work.
            progressDialog = ProgressDialog.show(CropActivity.this, "", "Loading...", true);

            // finalImage creates croppedBitmap again, so the bitmap and canvas made here are
            // replaced before they are used.
            croppedBitmap = Bitmap.createBitmap(CropActivity.imageBitmap.getWidth(), CropActivity.imageBitmap.getHeight(), CropActivity.imageBitmap.getConfig());

            cropCanvas = new Canvas(croppedBitmap);
            cropPath = new Path();
            paintScreen = new Paint();
            linePaint = new Paint();
            linePaint.setColor(getResources().getColor(R.color.lightgrey));
            linePaint.setStrokeWidth(3); // thickness of line
            linePaint.setStyle(Paint.Style.STROKE);
            paintScreen.setAntiAlias(true);
        }
        @Override
        protected Void doInBackground(Void... voids) {

            // crop is always true when this task comes from startCrop, so the inside of the
            // outline is kept.
            finalImage(crop);
            // The crop replaces the shared image, so the next screen reads the cropped version
            // from imageBitmap.
            CropActivity.imageBitmap = croppedBitmap;
            savedImagePath = PixtorUtils.saveToInternalStorage(CropActivity.this, "Erased resized image", CropActivity.imageBitmap);
            // The file name is appended to the value returned by saveToInternalStorage to form the
            // full path of the saved PNG.
            savedImagePath = savedImagePath + "/Erased resized image.png";
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Request code 101 matches the branch in onActivityResult that clears imageBitmap and
            // finishes this screen when the erase screen returns RESULT_OK.
            startActivityForResult(resultIntent, 101);
            progressDialog.dismiss();
        }
    }
}
