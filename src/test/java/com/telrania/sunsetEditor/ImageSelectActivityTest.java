/*
 * Tests the photo-input screen. The gallery and camera buttons start their Intents for a result,
 * and the test answers through the shadow with a picture stored in a MediaStore row or a file. The
 * screen then copies the picture as JPEG to nougat.jpg in the app's private imageDir and records
 * its path in the static ImageSelectActivity.selectedImagePath. Then it opens the "Crop Mode"
 * dialog, whose items start CropActivity or GrabCutActivity or do nothing. choose() taps a dialog
 * item by its label, and assertPicture() checks the JPEG copy loosely because compression shifts
 * colours.
 */
package com.telrania.sunsetEditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** Photo in: gallery and camera copy the picture to nougat.jpg, then the crop-mode dialog. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {

    private ImageSelectActivity screen;
    private File nougat;

    @Before
    public void setUp() {
        // Every test here starts offline.
        TestSupport.offline();
        // The static path survives between tests, so it is cleared to prove that each test's copy
        // sets it.
        ImageSelectActivity.selectedImagePath = null;
        // The copy's expected location: nougat.jpg in the app's private imageDir folder.
        nougat = new File(RuntimeEnvironment.getApplication().getDir("imageDir", 0), "nougat.jpg");
        screen = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
    }

    @Test
    public void galleryPickCopiesPictureAndManualCropOpensCropActivity() throws Exception {
        File png = TestSupport.picture("pick.png", 600, 900, Color.RED, Color.BLUE);
        screen.gal.performClick();
        // The gallery request is a chooser that wraps GET_CONTENT for images, and it uses request
        // code 1001.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        // the gallery answers with the picture's MediaStore row
        Uri row = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        store(png, row);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        // The 600x900 copy keeps its size and colours.
        assertPicture(nougat, 600, 900, Color.RED, Color.BLUE);
        assertEquals(nougat.getPath(), ImageSelectActivity.selectedImagePath);

        IntentForResult crop = choose("Manual Crop");
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1, crop.requestCode);
        // CropActivity picks the copy up and shows it scaled to the screen width
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Robolectric.buildActivity(CropActivity.class, crop.intent).setup();
        // 600x900 scaled to the screen width keeps its 2:3 ratio, so the height is the width times
        // 3/2.
        assertEquals(width, CropActivity.imageBitmap.getWidth());
        assertEquals(width * 3 / 2, CropActivity.imageBitmap.getHeight());

        // A cancelled crop closes the selection screen as well.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraShotCopiesPictureAndAutoCropOpensGrabCut() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        // Registering a resolver for the capture Intent makes a camera app seem present. Without
        // it the screen only toasts, as the third test shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        screen.cam.performClick();
        IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(2, shot.requestCode);
        Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a new MediaStore row to write into.
        assertTrue(target.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // the camera app writes its photo into the MediaStore row it was given
        File png = TestSupport.picture("shot.png", 400, 300, Color.GREEN, Color.BLACK);
        store(png, target);
        // The result carries no data, so the screen has to read back the row it handed the camera.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertPicture(nougat, 400, 300, Color.GREEN, Color.BLACK);

        IntentForResult grab = choose("Auto Crop");
        assertEquals(GrabCutActivity.class.getName(), grab.intent.getComponent().getClassName());
        assertEquals(1, grab.requestCode);
    }

    @Test
    public void noCameraOrCancelledPickChangesNothingAndCancelClosesTheDialog() throws Exception {
        screen.cam.performClick();
        // Without a camera app, the screen only toasts and starts nothing.
        assertEquals("No camera app found on this device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.gal.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick shows no dialog, writes no copy and sets no path.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(nougat.exists());
        assertNull(ImageSelectActivity.selectedImagePath);

        File png = TestSupport.picture("pick.png", 90, 90, Color.RED, Color.BLUE);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel starts nothing, so choose() returns null.
        assertNull(choose("Cancel"));
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    /** Taps an item of the "Crop Mode" dialog and returns what the screen started. */
    private IntentForResult choose(String mode) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Crop Mode", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ListView list = dialog.getListView();
        int i = 0;
        // Walks the adapter until the label matches. A label that is not in the list runs past the
        // end and fails the test.
        while (!mode.equals(list.getAdapter().getItem(i))) {
            i++;
        }
        list.performItemClick(list.getChildAt(i), i, i);
        // The item click is handled through the main looper, so it is idled before the started
        // activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Returns null when the item started nothing.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private void store(File png, Uri row) throws Exception {
        try (OutputStream out = screen.getContentResolver().openOutputStream(row)) {
            Files.copy(png.toPath(), out);
        }
    }

    /** The JPEG copy has the picture's size, its ground at the corner and its shape in the middle. */
    private static void assertPicture(File file, int width, int height, int ground, int shape) {
        Bitmap copy = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width, copy.getWidth());
        assertEquals(height, copy.getHeight());
        assertNear(ground, copy.getPixel(5, 5));
        assertNear(shape, copy.getPixel(width / 2, height / 2));
    }

    static void assertNear(int expected, int actual) {
        // Sum of the absolute differences over all four channels. For example, expected 0xFFFF0000
        // against 0xFFF50802 gives 10 + 8 + 2 = 20, which passes the limit of 24.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) + Math.abs(Color.alpha(expected) - Color.alpha(actual));
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected), d < 24);
    }
}
