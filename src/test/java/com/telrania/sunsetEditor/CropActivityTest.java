/*
 * Drives the manual crop screen on a picture written by marked(). setUp points
 * ImageSelectActivity's static path at that picture and resets the static flags. outline() drags a
 * 24-point rectangle over the SomeView2 crop view, and the tests then press crop, reset, rotate or
 * flip. They check the saved cut-out, the static points list, CropActivity.imageBitmap and the
 * view's own drawing. BackgroundActivityTest also uses marked().
 */
package com.telrania.sunsetEditor;

import static com.telrania.sunsetEditor.ImageSelectActivityTest.assertNear;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.telrania.sunsetEditor.view.SomeView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Manual crop on a 320 x 400 picture: red ground, blue middle third, green mark at the top left. */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private CropActivity screen;
    private SomeView2 cropView;

    @Before
    public void setUp() throws Exception {
        ImageSelectActivity.selectedImagePath = marked(320, 400, Color.RED).getPath();
        // Statics outlive a single test, so outlineDrawn and autoCrop are reset before the screen
        // is built.
        CropActivity.outlineDrawn = false;
        GrabCutActivity.autoCrop = false;
        screen = Robolectric.buildActivity(CropActivity.class).setup().get();
        cropView = screen.findViewById(R.id.imagecrop);
    }

    @Test
    public void outlineAndCropKeepTheInsideFeatheredAndOpenErase() throws Exception {
        outline();
        screen.findViewById(R.id.cropButton).performClick();
        // The test polls up to 10 s for the erase screen to be started for a result.
        assertTrue(TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 10000));

        IntentForResult erase = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Erase2Activity.class.getName(), erase.intent.getComponent().getClassName());
        assertEquals(101, erase.requestCode);
        assertTrue(erase.intent.getBooleanExtra("crop", false));
        // the crop screen waits under the erase screen for its result
        assertFalse(screen.isFinishing());
        // The cut-out is written to a file, and the screen keeps that file's path in
        // savedImagePath.
        String path = screen.savedImagePath;
        assertTrue(path.endsWith("/Erased resized image.png"));

        Bitmap cut = BitmapFactory.decodeFile(path);
        assertEquals(320, cut.getWidth());
        assertEquals(400, cut.getHeight());
        // The outline spans x 40..280 and y 80..320, so (160, 200) keeps blue and (90, 200) the
        // red ground, while the far corners (10, 10) and (310, 390) lie outside it and are fully
        // clear.
        assertNear(Color.BLUE, cut.getPixel(160, 200));
        assertNear(Color.RED, cut.getPixel(90, 200));
        assertEquals(0, Color.alpha(cut.getPixel(10, 10)));
        assertEquals(0, Color.alpha(cut.getPixel(310, 390)));
        // x 40 is the outline itself, and its alpha must lie between the clear outside and the
        // opaque inside and rise from x 20 through 40 to 60, which shows a soft edge and not a
        // hard cut.
        int edge = Color.alpha(cut.getPixel(40, 200));
        assertTrue("feathered edge alpha " + edge, edge > 60 && edge < 200);
        assertTrue(Color.alpha(cut.getPixel(20, 200)) < edge);
        assertTrue(Color.alpha(cut.getPixel(60, 200)) > edge);
        // the erase screen shows the cut-out it is handed
        Erase2Activity erase2 = Robolectric.buildActivity(Erase2Activity.class, erase.intent).setup().get();
        View shown = ((ViewGroup) erase2.findViewById(R.id.linearlayout)).getChildAt(0);
        Bitmap shot = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(shot));
        assertEquals(0, Color.alpha(shot.getPixel(10, 10)));
        assertNear(Color.BLUE, shot.getPixel(140, 200));
    }

    @Test
    public void cropNeedsAnOutlineAndResetRotateFlipClearIt() {
        // With no outline, crop only toasts and starts nothing.
        screen.findViewById(R.id.cropButton).performClick();
        assertEquals("Plz select the image to crop", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        for (int button : new int[] {R.id.resetbtn, R.id.rotatebtn, R.id.flipbtn}) {
            outline();
            // More than 100 pure-white pixels means the dashed outline is on screen; each button
            // must remove both the points and the dashes.
            assertTrue(whiteDashes() > 100);
            screen.findViewById(button).performClick();
            assertTrue(SomeView2.points.isEmpty());
            assertEquals(0, whiteDashes());
            screen.findViewById(R.id.cropButton).performClick();
            assertEquals("Plz select the image to crop", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        // the next outline, drawn 40 higher, closes on its own start
        outline(-40);
        // outline(-40) starts at (40, 40) and its last dragged point is (40, 80), yet the points
        // list ends at (40, 40), so the view has added the start point to close the outline.
        assertEquals(new Point(40, 40), SomeView2.points.get(SomeView2.points.size() - 1));
    }

    @Test
    public void anOpenOutlineCropsOnlyWhatItEncloses() throws Exception {
        // eight points, too few to be closed: an arc on the right, open to the left
        TestSupport.drag(cropView, 200, 80, 240, 90, 270, 130, 280, 200, 270, 270, 240, 310, 200, 320, 200, 320);
        // The arc runs down the right from (200, 80) to (200, 320); (240, 200), inside the arc,
        // must stay, and (150, 160), left of the straight line between the arc's ends, must be
        // cleared.
        screen.findViewById(R.id.cropButton).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 10000));
        Bitmap cut = BitmapFactory.decodeFile(screen.savedImagePath);
        assertTrue(Color.alpha(cut.getPixel(240, 200)) > 128);
        assertTrue("nothing between the outline and the corner", Color.alpha(cut.getPixel(150, 160)) < 32);
    }

    @Test
    public void rotateTurnsByNinetyDegreesAndFlipMirrors() {
        // The mark starts at the top left of the 320 x 400 picture.
        assertMark(320, 400, 5, 5);
        screen.findViewById(R.id.flipbtn).performClick();
        // Flip mirrors left to right: x 5 becomes about 320 - 5 = 315.
        assertMark(320, 400, 315, 5);
        screen.findViewById(R.id.rotatebtn).performClick();
        // A quarter turn clockwise swaps the size to 400 x 320 and sends (x, y) to (399 - y, x),
        // so (315, 5) lands near (395, 315).
        assertMark(400, 320, 395, 315);
        // after an odd number of turns flip mirrors top to bottom
        screen.findViewById(R.id.flipbtn).performClick();
        assertMark(400, 320, 395, 5);
        // The same rule sends (395, 5) in 400 x 320 to about (315, 395), and then (315, 395) in
        // 320 x 400 to about (5, 315).
        screen.findViewById(R.id.rotatebtn).performClick();
        assertMark(320, 400, 315, 395);
        screen.findViewById(R.id.rotatebtn).performClick();
        assertMark(400, 320, 5, 315);
    }

    /** TestSupport's picture with a blue shape and a green 40 x 40 mark at the top left. */
    static File marked(int width, int height, int ground) throws Exception {
        // TestSupport writes the base picture; a mutable copy of it gets the green square and is
        // written back over the same file, so the returned file holds all three colours.
        File file = TestSupport.picture("marked.png", width, height, ground, Color.BLUE);
        Bitmap picture = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(picture).drawRect(0, 0, 40, 40, green);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void outline() {
        outline(0);
    }

    /** A rectangle from (40, 80 + dy) round to (280, 320 + dy), drawn in 24 points. */
    private void outline(float dy) {
        float[] xy = new float[48];
        for (int i = 0; i < 24; i++) {
            // Six points per side, 40 apart, with dy added to each y: the top runs x 40..240 at y
            // 80, the right y 80..280 at x 280, the bottom x 280..80 at y 320, and the left y
            // 320..120 at x 40, so the last point stops short of the start.
            int side = i / 6, step = i % 6;
            float t = step * 40f;
            xy[2 * i] = side == 0 ? 40 + t : side == 1 ? 280 : side == 2 ? 280 - t : 40;
            xy[2 * i + 1] = dy + (side == 0 ? 80 : side == 1 ? 80 + t : side == 2 ? 320 : 320 - t);
        }
        TestSupport.drag(cropView, xy);
        // The drag must set the static outlineDrawn flag.
        assertTrue(CropActivity.outlineDrawn);
    }

    private Bitmap shown() {
        // assertMark compares this capture with imageBitmap at the same coordinates, which
        // requires the view to draw the picture unscaled from its top-left corner.
        Bitmap shot = Bitmap.createBitmap(400, 470, Bitmap.Config.ARGB_8888);
        cropView.draw(new Canvas(shot));
        return shot;
    }

    private int whiteDashes() {
        int[] pixels = new int[400 * 470];
        shown().getPixels(pixels, 0, 400, 0, 0, 400, 470);
        // Only exact opaque white is counted; the marked picture's red, blue and green and its
        // clear pixels never match, so the count is the outline's dashes alone.
        return (int) java.util.Arrays.stream(pixels).filter(p -> p == Color.WHITE).count();
    }

    /** The picture has the given size and the green mark at (x, y), on the screen as well. */
    private void assertMark(int width, int height, int x, int y) {
        assertEquals(width, CropActivity.imageBitmap.getWidth());
        assertEquals(height, CropActivity.imageBitmap.getHeight());
        assertNear(Color.GREEN, CropActivity.imageBitmap.getPixel(x, y));
        assertNear(Color.GREEN, shown().getPixel(x, y));
        // The mirrored point must be red, so the mark has not also landed in the opposite corner.
        assertNear(Color.RED, shown().getPixel(width - 1 - x, height - 1 - y));
    }
}
