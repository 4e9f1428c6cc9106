/*
 * Runs the effects screen under Robolectric, feeding it pictures through NewEffectsActivity's
 * static effectsBitmap. reset() clears that bitmap and the other static bitmaps before each test,
 * so no picture carries over from one test to the next. Circles are found by resource name, and
 * assertTicked checks all 25 at once. startAndSave drives the screen from adding a text sticker to
 * saving, which leaves a file in the public Pictures "Sunset Editor" album and the result in
 * FinalActivity's static sharebitmap.
 */
package com.telrania.sunsetEditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/** The effects screen: effect circles, Done, and Save to the gallery on to FinalActivity. */
@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    /**
     * The folder where the saved JPEG is expected; one test turns it into a dangling symbolic
     * link.
     */
    private final File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sunset Editor");

    @Before
    public void reset() {
        Erase2Activity.resultedEraseBitmap = null;
        NewEffectsActivity.effectsBitmap = null;
        FinalActivity.sharebitmap = null;
        TestSupport.legacyMediaStore();
    }

    private static Bitmap bitmap(int w, int h, int ground, int shape) throws Exception {
        return BitmapFactory.decodeFile(TestSupport.picture("p.png", w, h, ground, shape).getPath());
    }

    private static View circle(Activity a, int i) {
        // Circle 0 has the id civNone and circle i the id civ followed by i, for example civ7, so
        // resolving by name reaches all 25 without listing them.
        return a.findViewById(a.getResources().getIdentifier(i == 0 ? "civNone" : "civ" + i, "id", a.getPackageName()));
    }

    /** Circle i (0 is "none") shows the tick if it is the chosen one, else its own preview. */
    private static void assertTicked(Activity a, int chosen) {
        for (int i = 0; i <= 24; i++) {
            // The chosen circle shows tickhighlight, or tickhighlight2 when it is circle 0; every
            // other circle shows its own effect or noneeffect picture.
            String name = i == chosen ? (i == 0 ? "tickhighlight2" : "tickhighlight") : i == 0 ? "noneeffect" : "effect" + i;
            int expected = a.getResources().getIdentifier(name, "drawable", a.getPackageName());
            // getCreatedFromResId is Robolectric's record of the resource id that produced the
            // drawable.
            assertEquals("circle " + i, expected, shadowOf(((ImageView) circle(a, i)).getDrawable()).getCreatedFromResId());
        }
    }

    /** Opens the screen on a white picture with a blue square, adds a text sticker and saves. */
    private static NewEffectsActivity startAndSave() throws Exception {
        NewEffectsActivity.effectsBitmap = bitmap(300, 300, Color.WHITE, Color.BLUE);
        NewEffectsActivity a = Robolectric.buildActivity(NewEffectsActivity.class).setup().get();
        a.findViewById(R.id.ivText).performClick();
        a.findViewById(R.id.ivAddText).performClick();
        a.findViewById(R.id.ivSave).performClick();
        // Saving ends by finishing the screen, and the test polls up to 5 s for that.
        assertTrue(TestSupport.waitFor(a::isFinishing, 5000));
        assertEquals(FinalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        return a;
    }

    @Test
    public void effectsFromBackgroundSaveTickEachCircleAndDoneShowsTheResult() throws Exception {
        Erase2Activity.resultedEraseBitmap = bitmap(200, 200, Color.TRANSPARENT, Color.RED);
        BackgroundActivity bg = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        bg.findViewById(R.id.ivSave).performClick();
        // A short idle lets the background screen finish its save before the handed bitmap is
        // read; its centre is the red shape of the cut-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(bg).getNextStartedActivity();
        Bitmap handed = NewEffectsActivity.effectsBitmap;
        assertEquals(Color.RED, handed.getPixel(handed.getWidth() / 2, handed.getHeight() / 2));

        // The effects screen is built from the very intent the background screen started.
        NewEffectsActivity a = Robolectric.buildActivity(NewEffectsActivity.class, next).setup().get();
        // Opening effects shows the effect strip and hides Save until Done is pressed.
        a.findViewById(R.id.ivEffects).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.hsvEffects).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.svNewEffects).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ivSave).getVisibility());
        // The GPU image starts on the handed bitmap object itself.
        assertSame(handed, a.gpuImage.getBitmapWithFilterApplied());
        // Circle 1 is ticked when the strip opens.
        assertTicked(a, 1);
        assertEquals("one filter per circle", 24, new HashSet<>(Arrays.asList(a.filterTypes)).size());
        // Counting down from 24 makes every click change the selection, because circle 1 is
        // already chosen when the loop starts. Each click must create a new filter object: a
        // tone-curve filter for circles 1..24 and a filter of another kind for circle 0.
        for (int i = 24; i >= 0; i--) {
            GPUImageFilter before = a.currentFilter;
            circle(a, i).performClick();
            assertTicked(a, i);
            assertNotSame(before, a.currentFilter);
            assertEquals("circle " + i, i > 0, a.currentFilter instanceof GPUImageToneCurveFilter);
        }

        a.findViewById(R.id.ivDone).performClick();
        ImageView preview = a.findViewById(R.id.ivEffectsBitmap);
        // Done shows effectsBitmap itself in the preview, hides the strip and brings Save back.
        assertSame(NewEffectsActivity.effectsBitmap, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.svNewEffects).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivSave).getVisibility());
    }

    @Test
    public void opensWithoutAPictureAsAfterTheProcessWasKilled() {
        NewEffectsActivity a = Robolectric.buildActivity(NewEffectsActivity.class).setup().get();
        // With effectsBitmap still null, the screen still opens and shows Save.
        assertTrue(a.findViewById(R.id.ivSave).isShown());
    }

    @Test
    public void saveWritesTheScreenWithItsStickerAsJpegInTheGalleryAndOpensFinal() throws Exception {
        NewEffectsActivity a = startAndSave();
        File[] saved = album.listFiles();
        // Exactly one file must have been written to the album.
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG keeps the shared bitmap's width and the source's height of 300.
        assertEquals(FinalActivity.sharebitmap.getWidth(), jpeg.getWidth());
        assertEquals(300, jpeg.getHeight());
        // Row 150 crosses the white ground, the blue square and the text sticker, and JPEG is
        // lossy, so colours are counted by channel ranges. White has red and blue above 230, blue
        // has red below 40 and blue above 215, and dark has both below 80.
        int white = 0, blue = 0, dark = 0;
        for (int x = 0; x < 300; x++) {
            int c = jpeg.getPixel(x, 150), r = Color.red(c), b = Color.blue(c);
            white += r > 230 && b > 230 ? 1 : 0;
            blue += r < 40 && b > 215 ? 1 : 0;
            dark += r < 80 && b < 80 ? 1 : 0;
        }
        assertTrue("picture: " + white + " white, " + blue + " blue", white > 100 && blue > 40);
        assertTrue("text sticker: " + dark, dark > 10);
        // The gallery row goes into external images, with the file's path in DATA and the JPEG
        // MIME type.
        ShadowContentResolver.InsertStatement row = shadowOf(a.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        ContentValues values = row.getContentValues();
        assertEquals(saved[0].getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void saveWhereTheAlbumCannotBeMadeToastsAndStillGoesOn() throws Exception {
        // Pointing the album at a path that does not exist makes creating it fail. The save then
        // toasts, inserts no gallery row and still hands FinalActivity its bitmap.
        Files.createSymbolicLink(album.toPath(), Paths.get("/nonexistent/album"));
        startAndSave();
        assertEquals("Image Not saved", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().isEmpty());
        assertNotNull(FinalActivity.sharebitmap);
    }
}
