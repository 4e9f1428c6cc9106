/*
 * Start screen that lets the user pick a photo from the camera or the gallery and then hands it on
 * to a crop screen, while also filling a grid of other apps fetched over the network. Camera and
 * gallery picks are launched with startActivityForResult and come back through onActivityResult.
 * That method stores the chosen path in the static selectedImagePath, sets cameraResult or
 * galleryResult, and asks the user for auto or manual crop. Crop screens are started with request
 * code 1, and their result closes this activity. For the grid, a Parse query yields a JSON file's
 * URL, a Volley request downloads it, and the parsed entries fill the grid adapter. A slide
 * animation restarts itself five seconds after each run through the AnimationListener callbacks.
 */
package com.telrania.sunsetEditor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.darsh.multipleimageselect.models.Image;
import com.telrania.sunsetEditor.utils.PixtorUtils;
import com.telrania.sunsetEditor.view.CircleImageView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSelectActivity extends Activity implements Animation.AnimationListener{

    public CircleImageView cam, gal;
    /**
     * Set in onActivityResult to record which source supplied the image. Nothing here sets them
     * back to false, and being static they keep their value across instances in the same process.
     */
    public static boolean cameraResult, galleryResult;
    /**
     * The Uri the camera writes its photo to. It is set before the capture intent starts and read
     * back when the result arrives, and being static it is shared by every instance.
     */
    public static Uri outputFileUri;
    /**
     * Used by both camera paths, captureImage and previewCamera, and matched in onActivityResult.
     */
    public static final int CAMERA_PIC_REQUEST = 2;
    /**
     * Path of the picked or captured image. It is set in onActivityResult before the crop choice
     * is offered.
     */
    public static String selectedImagePath;
    /**
     * Filled by makeJsonObjectRequest, which only appends, so each successful response adds to
     * whatever is already there.
     */
    public ArrayList<AppSettings> appGridData;
    private GridView iconGridView;
    /**
     * Restarted by onAnimationEnd, which this activity receives because it is registered as this
     * animation's listener.
     */
    Animation slideRightAnimation;
    Animation scaleAnimation;
    TextView slideLeftView;

    /**
     * Called from API 24 on. It inserts an empty JPEG row in MediaStore and passes that content
     * Uri as EXTRA_OUTPUT, with read and write grants so the camera app can write into it. If no
     * activity handles ACTION_IMAGE_CAPTURE, no row is inserted and only a toast is shown.
     */
    private void captureImage() {
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (photoCaptureIntent.resolveActivity(getPackageManager()) != null) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputFileUri = getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            photoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(photoCaptureIntent, CAMERA_PIC_REQUEST);
        } else
            Toast.makeText(this, getString(R.string.error_no_camera), Toast.LENGTH_LONG).show();
    }

    /**
     * Each grid child rotates from -180 to 0 degrees over 500 ms. The delay of 0.1 is a fraction
     * of that duration, so successive children start 0.1 × 500 = 50 ms apart, in normal order.
     */
    private static LayoutAnimationController getLayoutAnimationController() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new RotateAnimation(-180, 0);
        animation.setDuration(500);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.0f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.1f);
        controller.willOverlap();
        return controller;
    }


    /**
     * Returns false when the connectivity service is missing or there is no active network. An
     * active network that is not connected also counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Expects a JSON object with string fields iconUrl and appUrl and an array promoAds whose
     * entries each have name, icon and appId. Each app's icon and link are built by plain
     * concatenation: for example, iconUrl "base/" plus icon "a.png" gives "base/a.png". Entries
     * whose appId is this package are left out.
     */
    private void makeJsonObjectRequest(String url) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String iconUrl = response.getString("iconUrl");
                            String appUrl = response.getString("appUrl");
                            JSONArray promoAds = response.getJSONArray("promoAds");

                            for (int i = 0; i < promoAds.length(); i++) {

                                AppSettings app = new AppSettings();
                                JSONObject appObject = promoAds.getJSONObject(i);
                                String name = appObject.getString("name");
                                String icon = appObject.getString("icon");
                                String appId = appObject.getString("appId");

                                // Skip this app itself
                                if(!appId.equals("com.telrania.sunsetEditor")) {
                                    app.setAppName(name);
                                    app.setAppIconImage(iconUrl + icon);
                                    app.setAppId(appUrl + appId);
                                    appGridData.add(app);
                                }
                            }


                            // settingAdapter replaces the grid's adapter and touches views, so it
                            // is routed onto the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    settingAdapter(appGridData);
                                }
                            });

                        } catch (JSONException e) {
                            // A missing key or a value of the wrong type stops the whole parse.
                            // Entries appended before the failure stay in appGridData, but no
                            // adapter is set for them.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and HTTP errors are dropped here, so the grid stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });


        // Adding request to request queue
        AutoEraserApplication.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Looks up the first AppXML row whose refCode is 535, fetching only the jsonFile and
     * jsonChangeTag keys. If a network is up, it then downloads that file's JSON through
     * makeJsonObjectRequest. The query runs in the background, and only e == null is handled, so
     * any query error leaves the grid unfilled without a message.
     */
    public void loadMoreApp() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 535);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            try {
                                // A row without jsonFile makes parseFile null, and getUrl then
                                // throws into the inner catch, which shows the toast.
                                ParseFile parseFile = (ParseFile) object.get("jsonFile");
                                if (isNetworkAvailable()) {
                                    makeJsonObjectRequest(parseFile.getUrl());
                                }
                            } catch (Exception e1) {
                                Toast.makeText(ImageSelectActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IllegalStateException e2) {
                            Toast.makeText(ImageSelectActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only failures raised while building or starting the query arrive here. Errors from
            // the background query reach the callback's ParseException instead.
            Toast.makeText(this,"No Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on the request code: 2000 (a list of images), CAMERA_PIC_REQUEST, 1001 (the
     * content chooser from previewGallery), and 5 or 1, which close this activity. The 2000 and
     * camera branches run only when resultCode is RESULT_OK. The 1001, 5 and 1 checks run for any
     * result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2000) {
                try {
                    galleryResult = true;
                    ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                    // Only the first image of the returned list is used. A missing extra or an
                    // empty list throws into the empty catch, and the result is dropped with no
                    // dialog.
                    selectedImagePath = images.get(0).path;


                    //  Show CropMode in a dialog box
                    final String[] cropModes = {"Auto Crop", "Manual Crop", "Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Crop Mode");
                    builder.setItems(cropModes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;
                            if (cropModes[which].equals("Auto Crop")) {
                                intent = new Intent(ImageSelectActivity.this, GrabCutActivity.class);

                            } else if (cropModes[which].equals("Manual Crop")) {
                                intent = new Intent(ImageSelectActivity.this, CropActivity.class);

                            } else if (cropModes[which].equals("Cancel")) {
                                dialog.dismiss();
                                return;
                            } else {
                                return;
                            }
                            startActivityForResult(intent, 1);

                        }
                    });
                    builder.show();
                } catch (Exception e) {

                }
            }

        if (requestCode == CAMERA_PIC_REQUEST) {
            // With a null outputFileUri no path is recorded and no crop dialog is shown.
            if (resultCode == RESULT_OK && outputFileUri != null) {
                cameraResult = true;
                selectedImagePath = outputFileUri.getPath();
                // From API 24 the photo was written through a content Uri, so its bytes are read
                // back through the ContentResolver, decoded, and saved as a JPEG through
                // PixtorUtils. If reading fails, the IOException is only printed,
                // selectedImagePath keeps the prefixed Uri path from the next line, and the dialog
                // still shows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    selectedImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + selectedImagePath;
                    Bitmap bitmap = null;
                    try {
                        InputStream input = getContentResolver().openInputStream(outputFileUri);
                        bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        System.out.println("BIT" + bitmap);
                        // The path is the returned directory with "/nougat.jpg" appended. The 1001
                        // branch builds the same name, so every pick that is copied uses the same
                        // file name.
                        selectedImagePath = PixtorUtils.saveToInternalStorageJpg(this, "nougat", bitmap) + "/nougat.jpg";
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                //  Show CropMode in a dialog box
                final String[] cropModes = {"Auto Crop", "Manual Crop", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Crop Mode");
                builder.setItems(cropModes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (cropModes[which].equals("Auto Crop")) {
                            intent = new Intent(ImageSelectActivity.this, GrabCutActivity.class);

                        } else if (cropModes[which].equals("Manual Crop")) {
                            intent = new Intent(ImageSelectActivity.this, CropActivity.class);

                        } else if (cropModes[which].equals("Cancel")) {
                            dialog.dismiss();
                            return;
                        } else {
                            return;
                        }
                        startActivityForResult(intent, 1);

                    }
                });
                builder.show();
            }
        }
    }

        // Result of previewGallery, checked for any result code. If data is null, as when no
        // intent comes back, data.getData() throws into the empty catch and nothing more happens.
        if (requestCode == 1001) {
            try {
                // Set before the Uri is checked, so it stays true even when no dialog follows.
                galleryResult = true;
                outputFileUri = data.getData();

                if (outputFileUri != null) {
                    selectedImagePath = outputFileUri.getPath();

                    // On API 18 and above the picked content is copied just like a camera photo on
                    // API 24: read through the ContentResolver, decoded and saved as nougat.jpg,
                    // which overwrites the prefixed path set on the next line. If openInputStream
                    // returns null, close throws a NullPointerException into the outer empty
                    // catch, and no dialog is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        selectedImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + selectedImagePath;
                        Bitmap bitmap = null;
                        try {
                            InputStream input = getContentResolver().openInputStream(outputFileUri);
                            bitmap = BitmapFactory.decodeStream(input);
                            input.close();
                            System.out.println("BIT" + bitmap);
                            selectedImagePath = PixtorUtils.saveToInternalStorageJpg(this, "nougat", bitmap) + "/nougat.jpg";

                        } catch (IOException e) {
                            e.printStackTrace();
                            // Nothing to crop: the crop dialog is not shown.
                            Toast.makeText(this, "No File Avail", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }


                    //  Show CropMode in a dialog box
                    final String[] cropModes = {"Auto Crop", "Manual Crop", "Cancel"};
                    // Same crop choice and request code 1 as in the other branches.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Crop Mode");
                    builder.setItems(cropModes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;
                            if (cropModes[which].equals("Auto Crop")) {
                                intent = new Intent(ImageSelectActivity.this, GrabCutActivity.class);

                            } else if (cropModes[which].equals("Manual Crop")) {
                                intent = new Intent(ImageSelectActivity.this, CropActivity.class);

                            } else if (cropModes[which].equals("Cancel")) {
                                dialog.dismiss();
                                return;
                            } else {
                                return;
                            }
                            startActivityForResult(intent, 1);

                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
            }

        }
        // Codes 5 and 1 close this screen whatever the result code. Coming back from a crop
        // screen, even by cancelling it, therefore ends this activity too.
        if (requestCode == 5) {
            this.finish();
        }

        if (requestCode == 1) {
            this.finish();
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only slideRightAnimation has this listener, so every time the slide finishes it is started
     * again on slideLeftView five seconds later. The result is a loop with a five-second pause
     * between runs.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideLeftView.startAnimation(slideRightAnimation);
            }
        }, 5000);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);

        cam = findViewById(R.id.cam);
        gal = findViewById(R.id.gal);
        iconGridView = findViewById(R.id.iconGridView);
        // The layout animation plays when the grid first lays out its children, which happens once
        // an adapter with entries is set after the download.
        iconGridView.setLayoutAnimation(getLayoutAnimationController());
        // The list must exist before loadMoreApp runs, because the response handler appends to it.
        appGridData = new ArrayList<>();
        scaleAnimation = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.scale);
        loadMoreApp();

        // A single Animation object drives both buttons.
        cam.startAnimation(scaleAnimation);
        gal.startAnimation(scaleAnimation);

        slideLeftView = findViewById(R.id.slide_left);
        slideRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        slideRightAnimation.setAnimationListener(this);
        slideLeftView.startAnimation(slideRightAnimation);

        // This is only a toast. Without a network, loadMoreApp already skips the download, so the
        // grid stays empty.
        if(!isNetworkAvailable()){
            Toast.makeText(ImageSelectActivity.this, "please enable internet for more cool apps..!", Toast.LENGTH_SHORT).show();
        }

        cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // API 24 and above use captureImage with a MediaStore content Uri. Older versions
                // use previewCamera with a plain file Uri. Any exception thrown while starting
                // either one is turned into a toast.
                int sdkVersion = Build.VERSION.SDK_INT;
                try {
                    if (sdkVersion >= Build.VERSION_CODES.N) {
                        captureImage();
                    } else {
                        previewCamera();
                    }
                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(), "Couldn't load photo", Toast.LENGTH_LONG).show();
                }
            }
        });
        gal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewGallery();
            }
        });
    }

    /**
     * The target file sits at the external storage root and is named by the current time in
     * milliseconds plus ".jpg". Unlike captureImage, this does not check that a camera app exists,
     * so starting the intent without one throws to the caller's catch.
     */
    public void previewCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        outputFileUri =
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, CAMERA_PIC_REQUEST);
    }

    /**
     * Asks for any image type through a chooser titled "Select File". The result comes back to
     * onActivityResult with request code 1001.
     */
    public void previewGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1001);
    }

    /**
     * Replaces the field with the given list, which is the same object when called from the
     * response handler. A new adapter is built and installed on every call.
     */
    public void settingAdapter(ArrayList<AppSettings> appGridData) {
        this.appGridData = appGridData;
        AppGridViewAdapter appGridAdapter = new AppGridViewAdapter(this,R.layout.app_row_layout,this.appGridData);
        appGridAdapter.setGridData(this.appGridData);
        iconGridView.setAdapter(appGridAdapter );

    }

}
