/*
 * Drives the auto-crop screen with Robolectric on a red rectangle over a blue ground. A drag on
 * the picture view marks a box, and Crop runs the cut in the background until the touch-up bar
 * appears. The white and black touch-up strokes plus OK each run another pass that replaces
 * GrabCutActivity.finalimage. The screen gets its picture from the static
 * ImageSelectActivity.selectedImagePath and keeps its result in the static finalimage, so setUp
 * resets both. The helpers crop(), touchUp() and shown() wrap the drag, wait and render steps, and
 * assertColor() compares opaque colours channel by channel within a small tolerance.
 */
package com.telrania.sunsetEditor;

import static com.telrania.sunsetEditor.TestSupport.drag;
import static com.telrania.sunsetEditor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Auto crop: box, grabCut, white/black touch-ups, done. Pictures: a red rectangle on blue. */
@RunWith(RobolectricTestRunner.class)
public class GrabCutActivityTest {

    /**
     * Blue ground and red shape. Their channels differ widely, so assertColor can tell the two
     * apart even with a tolerance of 12.
     */
    static final int GROUND = Color.rgb(40, 90, 200), SHAPE = Color.rgb(220, 40, 40);
    File png;

    @Before
    public void setUp() throws Exception {
        // These statics carry over between tests, so a cut from one test could otherwise be
        // mistaken for the next test's result.
        GrabCutActivity.finalimage = null;
        GrabCutActivity.autoCrop = false;
        // 320 wide = the screen width, so it is shown 1:1; the shape spans x 107-213, y 67-133.
        png = TestSupport.picture("gc.png", 320, 200, GROUND, SHAPE);
        // The screen loads whatever path this static holds when it is created.
        ImageSelectActivity.selectedImagePath = png.getPath();
    }

    @Test
    public void autoCropFromImageSelectCutsOutTheShape() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        // Cleared so that the path can only come from the gallery result below.
        ImageSelectActivity.selectedImagePath = null;
        // 1001 is the gallery pick's request code; the result hands over the test picture's file
        // Uri.
        select.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(GrabCutActivity.class.getName(), next.getComponent().getClassName());
        GrabCutActivity act = Robolectric.buildActivity(GrabCutActivity.class, next).setup().get();
        // The box runs from (60, 30) to (260, 170) and encloses the shape at x 107-213, y 67-133.
        drag(act.findViewById(R.id.imgDisplay), 60, 30, 160, 100, 260, 170, 260, 170);
        Bitmap trail = shown(act);
        // The box stroke is drawn over the picture, so the traced centre is no longer fully
        // opaque.
        assertTrue(Color.alpha(trail.getPixel(160, 100)) < 128); // the stroke shows on the picture
        assertColor(GROUND, trail.getPixel(20, 20));
        crop(act);
        View help = act.findViewById(R.id.help_screen);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick(); // its onClick, removehelp, closes it
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.crop_bar).getVisibility());
        Bitmap shown = shown(act);
        assertColor(SHAPE, shown.getPixel(160, 100));
        assertColor(SHAPE, shown.getPixel(110, 70));
        // (80, 100) lies inside the box but left of the shape, so it is cut away like the ground
        // outside.
        assertEquals(0, Color.alpha(shown.getPixel(80, 100))); // ground inside the box
        assertEquals(0, Color.alpha(shown.getPixel(5, 5)));     // ground outside it
    }

    @Test
    public void dragMarksTheBoxInPicturePixels() throws Exception {
        // 160x300 is scaled to 320x600, taller than the screen's picture area: the view squeezes it.
        ImageSelectActivity.selectedImagePath = TestSupport.picture("tall.png", 160, 300, GROUND, SHAPE).getPath();
        GrabCutActivity act = Robolectric.buildActivity(GrabCutActivity.class).setup().get();
        // Crop with no box must do nothing. The always-false wait is only a 300 ms pause in which
        // wrongly started work could show the bar.
        act.findViewById(R.id.crop).performClick(); // no box yet: nothing runs
        waitFor(() -> false, 300);
        assertEquals(View.GONE, act.findViewById(R.id.touchup_bar).getVisibility());
        ImageView iv = act.findViewById(R.id.imgDisplay);
        float h = iv.getHeight();
        // The view is shorter than the 600-pixel picture, so view and picture coordinates differ
        // and the box has to be mapped.
        assertTrue(h < 590);
        // In picture pixels, a quarter to three quarters of the view height covers y 150-450 of
        // 600, which holds the shape at y 200-400.
        crop(act, 60, h / 4, 260, h * 3 / 4); // picture y 150-450 holds the shape, y 200-400
        Bitmap cut = GrabCutActivity.finalimage;
        // The cut keeps the full picture size, not the view size.
        assertEquals(600, cut.getHeight());
        assertColor(SHAPE, cut.getPixel(160, 210));
        assertColor(SHAPE, cut.getPixel(160, 390));
        // y 480 lies below the box's 450, so it is transparent.
        assertEquals(0, Color.alpha(cut.getPixel(160, 480)));
    }

    @Test
    @Config(qualifiers = "w1440dp-h2560dp")
    public void aPhotoShownAtHalfSizeOnALargeScreenIsCutInsideTheBox() throws Exception {
        // 360x512 is scaled to the screen width, 1440x2048, which the screen loads at half size.
        ImageSelectActivity.selectedImagePath = TestSupport.picture("big.png", 360, 512, GROUND, SHAPE).getPath();
        GrabCutActivity act = Robolectric.buildActivity(GrabCutActivity.class).setup().get();
        ImageView iv = act.findViewById(R.id.imgDisplay);
        // The view's own size is used, since on this screen it is not known in advance.
        float w = iv.getWidth(), h = iv.getHeight();
        crop(act, w / 5, h / 5, w * 4 / 5, h * 4 / 5);
        Bitmap cut = GrabCutActivity.finalimage;
        // Half of the 1440-pixel scaled width, so the cut matches the loaded half-size picture
        // rather than the screen.
        assertEquals(720, cut.getWidth());
        assertColor(SHAPE, cut.getPixel(360, 512));
        // x 180 of 720 lies inside the box, which starts at a fifth (144), but left of the shape,
        // which starts near a third (240), so it is transparent.
        assertEquals(0, Color.alpha(cut.getPixel(180, 512)));
    }

    @Test
    public void whiteStrokeAndOkAddsARegion() throws Exception {
        GrabCutActivity act = Robolectric.buildActivity(GrabCutActivity.class).setup().get();
        crop(act, 60, 30, 260, 170);
        act.findViewById(R.id.white).performClick();
        // The stroke from (20, 150) to (40, 180) lies outside the box, so OK has to bring that
        // ground back.
        touchUp(act, 20, 150, 40, 180);
        Bitmap shown = shown(act);
        assertColor(GROUND, shown.getPixel(30, 165)); // added back
        assertColor(SHAPE, shown.getPixel(160, 100));
        assertEquals(0, Color.alpha(shown.getPixel(80, 100)));
    }

    @Test
    public void blackStrokeAndOkRemovesARegion() throws Exception {
        GrabCutActivity act = Robolectric.buildActivity(GrabCutActivity.class).setup().get();
        crop(act, 60, 30, 260, 170);
        act.findViewById(R.id.black).performClick();
        // A vertical stroke through the shape's left part removes x 130 but leaves x 190.
        touchUp(act, 130, 70, 130, 130);
        Bitmap shown = shown(act);
        assertEquals(0, Color.alpha(shown.getPixel(130, 100))); // taken away
        assertColor(SHAPE, shown.getPixel(190, 100));
        assertEquals(0, Color.alpha(shown.getPixel(80, 100)));
    }

    @Test
    public void doneOpensEraseWithTheCutOut() throws Exception {
        GrabCutActivity act = Robolectric.buildActivity(GrabCutActivity.class).setup().get();
        crop(act, 60, 30, 260, 170);
        act.findViewById(R.id.gcdone).performClick();
        // Erase2Activity is started for a result, so the next plain started activity would be
        // empty.
        Intent next = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Erase2Activity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(Erase2Activity.class, next).setup();
        Bitmap got = Erase2Activity.resultedEraseBitmap;
        assertColor(SHAPE, got.getPixel(160, 100));
        assertEquals(0, Color.alpha(got.getPixel(80, 100)));
        // Request code 2 with RESULT_OK is the answer Erase2Activity gives once it is done.
        act.onActivityResult(2, Activity.RESULT_OK, null); // Erase2 is done: this screen closes
        assertTrue(act.isFinishing());
        // Closing also clears the static cut.
        assertNull(GrabCutActivity.finalimage);
    }

    @Test
    public void doneBeforeCropToasts() throws Exception {
        GrabCutActivity act = Robolectric.buildActivity(GrabCutActivity.class).setup().get();
        // A box is drawn but Crop is never pressed, so there is no cut to pass on.
        drag(act.findViewById(R.id.imgDisplay), 60, 30, 260, 170, 260, 170);
        act.findViewById(R.id.gcdone).performClick();
        assertEquals("clip on the crop button first...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** Drags the box x0, y0, x1, y1 (if given), presses Crop and waits for the touch-up bar. */
    private static void crop(GrabCutActivity act, float... b) throws Exception {
        if (b.length > 0) {
            // The end point is repeated so that the drag ends where it last moved.
            drag(act.findViewById(R.id.imgDisplay), b[0], b[1], b[2], b[3], b[2], b[3]);
        }
        act.findViewById(R.id.crop).performClick();
        // The cut runs off the main thread; the touch-up bar appearing is the sign that it has
        // finished, and the wait allows up to 30 seconds.
        assertTrue(waitFor(() -> act.findViewById(R.id.touchup_bar).getVisibility() == View.VISIBLE, 30000));
    }

    /** Strokes on the touch-up layer, presses OK and waits for the pass to finish. */
    private static void touchUp(GrabCutActivity act, float x0, float y0, float x1, float y1) throws Exception {
        // The old bitmap reference is kept, because a finished pass stores a new bitmap object.
        Bitmap before = GrabCutActivity.finalimage;
        // A midpoint is added so that the stroke has a move between its down and up points.
        drag(act.drawingView, x0, y0, (x0 + x1) / 2, (y0 + y1) / 2, x1, y1);
        act.findViewById(R.id.ok_touchup).performClick();
        // Both conditions are needed: the new image is set, and the progress dialog is gone, so
        // the screen is idle again.
        assertTrue(waitFor(() -> GrabCutActivity.finalimage != before && !act.progressDialog.isShowing(), 30000));
    }

    private static Bitmap shown(GrabCutActivity act) {
        View v = act.findViewById(R.id.imgDisplay);
        // Renders the view as it appears on screen. For the 320-wide picture shown 1:1, view
        // pixels equal picture pixels.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void assertColor(int want, int got) {
        // Fully opaque is required, so a transparent pixel never passes as a colour.
        assertEquals(255, Color.alpha(got));
        // Shifts 0, 8 and 16 pick out blue, green and red; each must lie within 12 of the wanted
        // value.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(want >> shift & 255, got >> shift & 255, 12);
        }
    }
}
