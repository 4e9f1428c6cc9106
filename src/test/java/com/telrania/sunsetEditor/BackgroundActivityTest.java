/*
 * Runs the background screen under Robolectric. setUp hands it a cut-out through Erase2Activity's
 * static bitmap and waits for the default background to load. Each test then draws the
 * flSaveEffects composite into a bitmap and checks its pixels. at() gives positions in the
 * cut-out's own unmoved layout frame, so a test can predict where the green 40 x 40 mark lands
 * after a drag, a pinch, a rotation or a flip. sky, the first pixel of bg1, is what the background
 * shows wherever the cut-out is clear.
 */
package com.telrania.sunsetEditor;

import static com.telrania.sunsetEditor.ImageSelectActivityTest.assertNear;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Background screen with a 200 x 200 cut-out: clear ground, blue middle third, green mark top left. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    private BackgroundActivity screen;
    private ImageView cutOut, background, frame;
    private View composite;
    private int sky;

    @Before
    public void setUp() throws Exception {
        // The static must be set before the screen is built, because the screen reads it during
        // setup; the last test shows what happens when it is null.
        Erase2Activity.resultedEraseBitmap = BitmapFactory.decodeFile(CropActivityTest.marked(200, 200, Color.TRANSPARENT).getPath());
        screen = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        cutOut = screen.findViewById(R.id.ivMainImage);
        background = screen.findViewById(R.id.ivBgImage);
        frame = screen.findViewById(R.id.ivFramesImage);
        composite = screen.findViewById(R.id.flSaveEffects);
        // The background image arrives asynchronously, so the test polls up to 5 s before reading
        // any pixel.
        assertTrue(TestSupport.waitFor(() -> background.getDrawable() != null, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso's fade-in
        sky = BitmapFactory.decodeResource(screen.getResources(), R.drawable.bg1).getPixel(0, 0);
    }

    @Test
    public void cutOutShowsOverBg1AndDragsAndScales() {
        Bitmap shot = shot();
        assertNear(Color.BLUE, at(shot, 100, 100));
        assertNear(Color.GREEN, at(shot, 5, 5));
        // (30, 100) lies in the clear ground left of the blue third, and (3, 3) is the composite's
        // corner, so both show the background.
        assertNear(sky, at(shot, 30, 100));
        assertNear(sky, shot.getPixel(3, 3));

        // A drag from (10, 10) to (40, 30) shifts the cut-out by 30, 20: the mark that covered
        // 0..40 now covers 30..70 across and 20..60 down, and its old corner (5, 5) shows sky.
        TestSupport.drag(cutOut, 10, 10, 40, 30, 40, 30);
        // Touching the cut-out brings up the seek-bar wrapper.
        assertEquals(View.VISIBLE, BackgroundActivity.seekBarWrapper.getVisibility());
        assertNear(Color.GREEN, at(shot(), 35, 25));
        assertNear(sky, at(shot(), 5, 5));
        TestSupport.pinch(cutOut, 50, 100);
        assertEquals(2, cutOut.getScaleX(), 0.01);
        // twice the size about the centre: the mark's corner moves from (30, 20) to (-70, -80)
        assertNear(Color.GREEN, at(shot(), -50, -60));
        // After the drag the centre sits at (130, 120), and scale 2 halves every offset from it:
        // (130, 100) is 20 above the centre on screen, which is 10 above it on the cut-out, at
        // (100, 110), inside the blue.
        assertNear(Color.BLUE, at(shot(), 130, 100));
    }

    @Test
    public void rotationSeekBarTurnsAndFlipMirrors() {
        screen.findViewById(R.id.ivRotation).performClick();
        SeekBar rotate = screen.findViewById(R.id.sbRotate);
        assertEquals(View.VISIBLE, rotate.getVisibility());
        rotate.setProgress(90);
        assertEquals(90, cutOut.getRotation(), 0.01);
        // Progress is the angle in degrees, and a turn about the centre carries the top-left mark
        // to the top right at 90 and to the bottom right at 180.
        assertNear(Color.GREEN, at(shot(), 195, 5));
        rotate.setProgress(180);
        assertNear(Color.GREEN, at(shot(), 195, 195));
        // Back to 0, so that the flip checks start from the unturned cut-out.
        rotate.setProgress(0);

        screen.findViewById(R.id.ivFlip).performClick();
        // Flip hides the rotation bar and mirrors left to right; a second flip puts the mark back
        // at the top left.
        assertEquals(View.GONE, rotate.getVisibility());
        assertNear(Color.GREEN, at(shot(), 195, 5));
        assertNear(sky, at(shot(), 5, 5));
        screen.findViewById(R.id.ivFlip).performClick();
        assertNear(Color.GREEN, at(shot(), 5, 5));
    }

    @Test
    public void eachFramePutsItsBorderOverThePicture() throws Exception {
        screen.findViewById(R.id.ivFrame).performClick();
        RecyclerView frames = screen.findViewById(R.id.rvFrames);
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(10, frames.getAdapter().getItemCount());
        int[] borders = {R.drawable.border01, R.drawable.border02, R.drawable.border03, R.drawable.border04,
                R.drawable.border05, R.drawable.border06, R.drawable.border07, R.drawable.border08,
                R.drawable.border09, R.drawable.border10};
        for (int i = 0; i < 10; i++) {
            // The item is scrolled into view and the looper idled first, so that a bound view
            // holder exists for that position.
            frames.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            frames.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivFramesItems).performClick();
            // The expected colour comes from the frame's own drawable at (2, 200), a point on its
            // left border.
            int border = BitmapFactory.decodeResource(screen.getResources(), borders[i]).getPixel(2, 200);
            assertTrue(TestSupport.waitFor(() -> frame.getDrawable() != null, 5000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Bitmap shot = shot();
            // Both side edges at half height must show the border, while a quarter of the way in
            // and the cut-out centre still show sky and blue, so the middle of the frame lets the
            // picture through.
            assertNear(border, shot.getPixel(1, composite.getHeight() / 2));
            assertNear(border, shot.getPixel(composite.getWidth() - 2, composite.getHeight() / 2));
            assertNear(sky, shot.getPixel(composite.getWidth() / 4, composite.getHeight() / 2));
            assertNear(Color.BLUE, at(shot, 100, 100));
            // Clearing the drawable makes the next waitFor wait for the next frame's load instead
            // of passing at once on the old one.
            frame.setImageDrawable(null);
        }
    }

    @Test
    public void alphaSeekBarFadesAndDeleteRemovesTheBackground() {
        SeekBar alpha = screen.findViewById(R.id.sbAlpha);
        assertEquals(255, alpha.getProgress());
        // At 0 the cut-out vanishes and the background shows at its centre.
        alpha.setProgress(0);
        assertNear(sky, at(shot(), 100, 100));
        alpha.setProgress(128);
        int half = at(shot(), 100, 100);
        // At 128 the blue centre blends about evenly with sky: the blue channel lands near the
        // mean of sky's blue and 255, and red near half of sky's red because blue has none, each
        // within 4.
        assertEquals((Color.blue(sky) + 255) / 2, Color.blue(half), 4);
        assertEquals(Color.red(sky) / 2, Color.red(half), 4);

        // Deleting the background leaves white behind the cut-out.
        screen.findViewById(R.id.ivDeleteBg).performClick();
        assertEquals(Color.WHITE, shot().getPixel(3, 3));
    }

    @Test
    public void saveCapturesTheCompositeAndOpensEffects() {
        NewEffectsActivity.effectsBitmap = null;
        screen.findViewById(R.id.ivRotation).performClick();
        ((SeekBar) screen.findViewById(R.id.sbRotate)).setProgress(90);
        screen.findViewById(R.id.ivSave).performClick();
        // After a short idle the composite is on NewEffectsActivity's static field at the
        // composite's own size, with the mark at the top right as turned, and this screen has
        // started the effects screen and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));

        Bitmap saved = NewEffectsActivity.effectsBitmap;
        assertEquals(composite.getWidth(), saved.getWidth());
        assertEquals(composite.getHeight(), saved.getHeight());
        assertNear(sky, saved.getPixel(3, 3));
        assertNear(Color.BLUE, at(saved, 100, 100));
        assertNear(Color.GREEN, at(saved, 195, 5));
        assertEquals(NewEffectsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutACutOutItSaysSoAndNothingMoves() {
        // Without a cut-out the screen toasts during setup, and a drag leaves the empty image view
        // where it was.
        Erase2Activity.resultedEraseBitmap = null;
        screen = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        assertEquals("unable to load image...", ShadowToast.getTextOfLatestToast());
        cutOut = screen.findViewById(R.id.ivMainImage);
        TestSupport.drag(cutOut, 10, 10, 40, 30, 40, 30);
        assertEquals(0, cutOut.getTranslationX(), 0.01);
        assertNull(cutOut.getDrawable());
    }

    private Bitmap shot() {
        // Draws the composite view at its laid-out size into a fresh ARGB bitmap, so the
        // background, the transformed cut-out and the frame are captured as they are displayed.
        Bitmap shot = Bitmap.createBitmap(composite.getWidth(), composite.getHeight(), Bitmap.Config.ARGB_8888);
        composite.draw(new Canvas(shot));
        return shot;
    }

    /** The pixel at (x, y) of the cut-out as laid out, before it was moved or turned. */
    private int at(Bitmap shot, int x, int y) {
        // getLeft and getTop ignore translation, scale and rotation, so this offset stays the
        // cut-out's original layout position.
        return shot.getPixel(cutOut.getLeft() + x, cutOut.getTop() + y);
    }
}
