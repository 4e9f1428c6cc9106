/*
 * Runs the erase screen on a cut-out handed over through CropActivity's static imageBitmap. The
 * tests switch modes with button1..button4, drag or pinch either the ContainerLayout or the
 * ScaleImageView inside it, and read back what the image view draws. One seek bar sets the brush
 * width in one mode and the finger offset in another. OK writes the result to the "imageDir"
 * folder and to the static resultedEraseBitmap before starting BackgroundActivity.
 */
package com.telrania.sunsetEditor;

import static com.telrania.sunsetEditor.ImageSelectActivityTest.assertNear;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrania.sunsetEditor.view.ContainerLayout;
import com.telrania.sunsetEditor.view.ScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Erase screen on a 320 x 400 cut-out: red ground, blue middle third. */
@RunWith(RobolectricTestRunner.class)
public class Erase2ActivityTest {

    private Erase2Activity screen;
    private ContainerLayout container;
    private ScaleImageView image;
    private SeekBar stroke;

    @Before
    public void setUp() throws Exception {
        File file = TestSupport.picture("cut.png", 320, 400, Color.RED, Color.BLUE);
        CropActivity.imageBitmap = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        GrabCutActivity.autoCrop = false;
        screen = Robolectric.buildActivity(Erase2Activity.class).setup().get();
        container = screen.findViewById(R.id.linearlayout);
        image = (ScaleImageView) container.getChildAt(0);
        stroke = screen.findViewById(R.id.seekBarStroke);
    }

    @Test
    public void zoomModeMovesAndScalesTheCutOutOtherModesDoNot() {
        // In the starting mode a drag from (100, 100) to (150, 130) moves the container by 50, 30,
        // and a pinch from 100 to 200 apart doubles its scale.
        TestSupport.drag(container, 100, 100, 130, 120, 150, 130, 150, 130);
        assertEquals(50, container.getTranslationX(), 0.01);
        assertEquals(30, container.getTranslationY(), 0.01);
        TestSupport.pinch(container, 100, 200);
        assertEquals(2, container.getScaleX(), 0.01);
        assertEquals(2, container.getScaleY(), 0.01);

        // In the button1, button2 and button4 modes the same gestures must leave the translation
        // at 50 and the scale at 2.
        for (int mode : new int[] {R.id.button1, R.id.button2, R.id.button4}) {
            screen.findViewById(mode).performClick();
            TestSupport.drag(container, 100, 100, 150, 130, 150, 130);
            TestSupport.pinch(container, 100, 200);
            assertEquals(50, container.getTranslationX(), 0.01);
            assertEquals(2, container.getScaleX(), 0.01);
        }
        // button3 hides the seek bar and moves the container again: a 10 px drag to the left takes
        // the translation from 50 to 40.
        screen.findViewById(R.id.button3).performClick();
        assertEquals(View.GONE, stroke.getVisibility());
        TestSupport.drag(container, 100, 100, 90, 100, 90, 100);
        assertEquals(40, container.getTranslationX(), 0.01);
    }

    @Test
    public void eraseCutsAStrokeAboveTheFingerUndoAndRedo() {
        screen.findViewById(R.id.button2).performClick();
        assertEquals(View.GONE, stroke.getVisibility());
        // Erasing along y 300 cuts about 100 above the finger, so y 200 is clear and 205 nearly
        // so. y 230 keeps its blue, the finger's own line at y 300 keeps red, and x 30, before the
        // stroke starts at 60, is untouched.
        erase(300);
        Bitmap erased = shown();
        assertTrue(Color.alpha(erased.getPixel(130, 200)) < 8);
        assertTrue(Color.alpha(erased.getPixel(130, 205)) < 32);
        assertNear(Color.BLUE, erased.getPixel(130, 230));
        assertNear(Color.RED, erased.getPixel(130, 300));
        assertNear(Color.RED, erased.getPixel(30, 200));

        // Two undos bring back the exact blue at (130, 200); two redos clear it again.
        screen.findViewById(R.id.undo).performClick();
        screen.findViewById(R.id.undo).performClick();
        assertEquals(Color.BLUE, shown().getPixel(130, 200));
        screen.findViewById(R.id.redo).performClick();
        screen.findViewById(R.id.redo).performClick();
        assertTrue(Color.alpha(shown().getPixel(130, 200)) < 8);
    }

    @Test
    public void brushAndOffsetSeekBarSetStrokeWidthAndDistance() {
        screen.findViewById(R.id.button1).performClick();
        assertEquals(View.VISIBLE, stroke.getVisibility());
        // The bar starts at 40.
        assertEquals(40, stroke.getProgress());
        erase(300);
        // brush mode cuts nothing; it shows the 10 + 40 wide brush 100 above the last touch
        Bitmap brush = shown();
        assertEquals(Color.BLUE, brush.getPixel(130, 200));
        // At 40 the brush is 50 wide with radius 25, drawn 100 above the last touch (260, 300), so
        // it is centred on (260, 200): x 282 falls inside its ring and shows the brush colour, and
        // x 288 lies outside it, on red.
        assertNear(0xFF8BC34A, brush.getPixel(260 + 22, 200));
        assertNear(Color.RED, brush.getPixel(260 + 28, 200));
        // The bar now holds width 70 for brush and erase; in button4 mode the same bar sets the
        // offset, here 0.
        stroke.setProgress(70);
        screen.findViewById(R.id.button4).performClick();
        assertEquals(View.VISIBLE, stroke.getVisibility());
        stroke.setProgress(0);

        screen.findViewById(R.id.button2).performClick();
        erase(300);
        Bitmap erased = shown();
        // 10 + 70 wide, 50 + 0 above the finger
        for (int y = 220; y <= 280; y += 30) {
            // Width 80 with offset 50 centres the cut on y 250 and spans about y 210..290, so 220,
            // 250 and 280 are clear, 180 keeps blue, and 320, below the finger, keeps red.
            assertTrue(Color.alpha(erased.getPixel(130, y)) < 32);
        }
        assertNear(Color.BLUE, erased.getPixel(130, 180));
        assertNear(Color.RED, erased.getPixel(130, 320));
    }

    @Test
    public void okSavesTheResultAndOpensBackgroundBackAsks() throws Exception {
        screen.findViewById(R.id.button2).performClick();
        erase(300);
        screen.findViewById(R.id.ok_erase).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 10000));
        IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BackgroundActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
        // The result is read back both from image.png in the app's imageDir folder and from the
        // static field. Both must keep the 320 x 400 size, the erased spot at (130, 200), blue
        // below it and the untouched red corner.
        Bitmap saved = BitmapFactory.decodeFile(new File(screen.getDir("imageDir", 0), "image.png").getPath());
        for (Bitmap b : new Bitmap[] {saved, Erase2Activity.resultedEraseBitmap}) {
            assertEquals(320, b.getWidth());
            assertEquals(400, b.getHeight());
            assertTrue(Color.alpha(b.getPixel(130, 200)) < 8);
            assertNear(Color.BLUE, b.getPixel(130, 240));
            assertEquals(Color.RED, b.getPixel(10, 10));
        }
        // A BackgroundActivity built from the started intent must show this very static bitmap.
        BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class, next.intent).setup().get();
        ImageView cutOut = background.findViewById(R.id.ivMainImage);
        assertSame(Erase2Activity.resultedEraseBitmap, ((BitmapDrawable) cutOut.getDrawable()).getBitmap());

        // Both the back button and the system back ask before leaving. No keeps the screen, and
        // Yes finishes it with RESULT_CANCELED.
        screen.findViewById(R.id.go_back).performClick();
        answer("No");
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        answer("Yes");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    private void answer(String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You may loss the change u have done",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Yes is the positive button and No the negative one.
        dialog.getButton(button.equals("Yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click and the dismiss, so the dialog is closed before it
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** A stroke from x 60 to 210 along line y. */
    private void erase(float y) {
        // The five points run from x 60 to x 260 in steps of 50 along y, so the last touch is
        // (260, y).
        TestSupport.drag(image, 60, y, 110, y, 160, y, 210, y, 260, y);
    }

    private Bitmap shown() {
        // Draws the image view at its laid-out size, so pixel coordinates match the cut-out's own
        // coordinates as the assertions read them.
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shot));
        return shot;
    }

}
