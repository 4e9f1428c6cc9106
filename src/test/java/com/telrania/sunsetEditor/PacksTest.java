/*
 * Exercises the overlay and sticker packs of NewEffectsActivity: the picker dialog of categories,
 * downloading a category's items into a hidden folder on external storage, opening a pack already
 * on disk, placing an item on the picture and saving the result. The helpers chain together.
 * open() sets the static input picture and builds the screen; category() waits for both category
 * lists and opens a tab's picker; ask() goes from category to items to the download question;
 * download() confirms and checks the folder. pack() writes one red 64x64 PNG, so the disk paths
 * run without a download, and place() taps that single item.
 */
package com.telrania.sunsetEditor;

import static com.telrania.sunsetEditor.TestSupport.drag;
import static com.telrania.sunsetEditor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Overlay and sticker packs on the effects screen: picker, download, disk, placing, saving.
 */
@RunWith(RobolectricTestRunner.class)
public class PacksTest {

    /**
     * Root of the packs: downloads and pack() write below ext/.PixelOverlays and
     * ext/.PixelStickers.
     */
    private final File ext = Environment.getExternalStorageDirectory();

    @Before
    public void online() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Test
    public void overlayPackDownloadsIntoItsFolderAndShowsFromDisk() throws Exception {
        NewEffectsActivity a = open();
        // Glow is overlay category 0, and its two items must arrive as glow1.png and glow2.png.
        download(a, ask(a, a.overlaysTab, 0, "Glow", "Want to Download Overlays?"), ".PixelOverlays/glow", "glow1.png", "glow2.png");
    }

    @Test
    public void stickerPackDownloadsIntoItsFolderAndShowsFromDisk() throws Exception {
        NewEffectsActivity a = open();
        download(a, ask(a, a.stickersTab, 1, "Faces", "Want to Download Stickers?"), ".PixelStickers/faces", "face1.png", "face2.png");
        // The files are the served pictures (st_2.png and st_4.png hold these opaque colours).
        assertEquals(Color.rgb(251, 86, 7), BitmapFactory.decodeFile(ext + "/.PixelStickers/faces/face1.png").getPixel(32, 32));
        assertEquals(Color.rgb(6, 214, 160), BitmapFactory.decodeFile(ext + "/.PixelStickers/faces/face2.png").getPixel(32, 32));
    }

    @Test
    public void noClosesBothDialogsAndDownloadsNothing() throws Exception {
        NewEffectsActivity a = open();
        AlertDialog question = ask(a, a.overlaysTab, 1, "Tint", "Want to Download Overlays?");
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the looper runs the dismissals, so the isShowing checks see the final state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());
        assertFalse(a.dialog.isShowing());
        // Not even the parent folder is created when the answer is No.
        assertFalse(new File(ext, ".PixelOverlays").exists());
    }

    @Test
    public void packOnDiskOpensFromDiskWithoutDownload() throws Exception {
        // Tint is overlay category 1, so the folder written here is the one the click opens.
        File dir = pack(".PixelOverlays/tint");
        NewEffectsActivity a = open();
        category(a, a.overlaysTab, 1).performClick();
        RecyclerView grid = grid(a, 1);
        assertTrue(isRed(((BitmapDrawable) ((ImageView) grid.getChildAt(0)
                .findViewById(R.id.iv_image_grid)).getDrawable()).getBitmap().getPixel(5, 5)));
        // Nothing is fetched: the grid stays as it is and the folder keeps only its own file.
        assertFalse(waitFor(() -> a.recyclerView.getAdapter() != grid.getAdapter() || dir.list().length != 1, 1000));
        // Besides the check above, no download progress dialog was ever shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof OverlayDownload));
    }

    @Test
    public void tappedItemIsPlacedOnThePictureAndFollowsTouch() throws Exception {
        pack(".PixelStickers/shapes");
        NewEffectsActivity a = open();
        View s = place(a, a.stickersTab);
        assertFalse(a.dialog.isShowing());
        // The checks read saveFrame pixels at the sticker's own coordinates, which assumes its
        // container lines up with saveFrame.
        int cx = s.getLeft() + s.getWidth() / 2, cy = s.getTop() + s.getHeight() / 2;
        Bitmap before = shot(a.saveFrame);
        assertTrue(isRed(before.getPixel(cx, cy)));
        // 5 px left of the sticker is the blue picture; 1 px inside is the white editing frame.
        assertEquals(Color.BLUE, before.getPixel(s.getLeft() - 5, cy));
        assertEquals(Color.WHITE, before.getPixel(s.getLeft() + 1, cy)); // its frame while editing
        drag(s, 75, 75, 95, 85, 115, 95); // one finger: 20 right, 10 down
        Bitmap after = shot(a.saveFrame);
        // getLeft and getRight stay the same after the drag, so the move is not a layout change.
        // The sticker now spans left+20 to right+20: left+10 is uncovered (blue) and right+10 is
        // covered (red).
        assertEquals(Color.BLUE, after.getPixel(s.getLeft() + 10, cy));
        assertTrue(isRed(after.getPixel(s.getRight() + 10, cy)));
        TestSupport.pinch(s, 25, 75); // two fingers spread to twice their distance: twice the size
        // The pinch shows up as scaleX and scaleY, not as a new layout size.
        assertEquals(2f, s.getScaleX(), 0.01f);
        assertEquals(2f, s.getScaleY(), 0.01f);
    }

    @Test
    public void savedPictureContainsThePlacedItemWithoutItsFrame() throws Exception {
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.BLUE);
        // Coming through BackgroundActivity's save gives NewEffectsActivity the intent it gets in
        // the app; the 100x100 blue cut-out is that screen's input.
        Erase2Activity.resultedEraseBitmap = cut;
        BackgroundActivity bg = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        bg.saveButton.performClick();
        // 60 ms on the looper clock is what lets the save start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        Intent next = shadowOf(bg).getNextStartedActivity();
        pack(".PixelOverlays/glow");
        NewEffectsActivity a = Robolectric.buildActivity(NewEffectsActivity.class, next).setup().get();
        TestSupport.legacyMediaStore();
        View s = place(a, a.overlaysTab);
        int cx = s.getLeft() + s.getWidth() / 2, cy = s.getTop() + s.getHeight() / 2;
        a.saveButton.performClick();
        // Saved pictures go to a "Sunset Editor" folder under the public Pictures directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sunset Editor");
        Bitmap[] saved = new Bitmap[1];
        // Polls up to 10 s for exactly one file that decodes and is red at the sticker's centre;
        // the array lets the lambda hand the decoded bitmap out.
        assertTrue(waitFor(() -> dir.list() != null && dir.list().length == 1
                && (saved[0] = BitmapFactory.decodeFile(dir.listFiles()[0].getPath())) != null
                && isRed(saved[0].getPixel(cx, cy)), 10000));
        // This pixel was the white frame while editing, so red here means the frame was left out
        // of the save.
        assertTrue(isRed(saved[0].getPixel(s.getLeft() + 1, cy))); // no frame
    }

    @Test
    public void namesLeavingThePackFolderAreNotWritten() throws Exception {
        NewEffectsActivity a = open();
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Fields set by hand so that saveImage alone decides where files go.
        a.folderPath = "/.PixelStickers/";
        a.currentPackageId = "faces";
        a.saveImage("../../escaped", 100, red);
        // This name would land in .PixelStickers/faces2, whose path starts with the same text as
        // the pack folder's path.
        a.saveImage("../faces2/sibling", 100, red);
        a.saveImage("kept", 100, red);
        a.currentPackageId = "../../escaped";
        a.saveImage("item", 100, red);
        // Walks the whole external root, so a file escaping anywhere would be listed; only
        // kept.png may exist.
        List<String> written = Files.walk(ext.toPath()).filter(Files::isRegularFile)
                .map(p -> ext.toPath().relativize(p).toString()).collect(Collectors.toList());
        assertEquals(Arrays.asList(".PixelStickers/faces/kept.png"), written);
    }

    private NewEffectsActivity open() {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The static picture must be set before the activity is built; it is 300x200 and blue.
        NewEffectsActivity.effectsBitmap = picture;
        return Robolectric.buildActivity(NewEffectsActivity.class).setup().get();
    }

    /** Opens the tab's picker once both category lists have come from the backend. */
    private View category(NewEffectsActivity a, View tab, int index) throws Exception {
        // Both category lists must have arrived, so the tab's picker opens with its two entries.
        assertTrue(waitFor(() -> a.overlayCategories.size() == 2 && a.stickerCategories.size() == 2, 15000));
        tab.performClick();
        return grid(a, 2).getChildAt(index);
    }

    /** Waits for the picker dialog to show n items. */
    private RecyclerView grid(NewEffectsActivity a, int n) throws Exception {
        assertTrue(waitFor(() -> a.dialog.isShowing() && a.recyclerView.getChildCount() == n, 5000));
        return a.recyclerView;
    }

    /** Category (with its picture) -> its items from the backend -> tap one -> the question. */
    private AlertDialog ask(NewEffectsActivity a, View tab, int index, String title, String question) throws Exception {
        View c = category(a, tab, index);
        assertEquals(title, ((TextView) c.findViewById(R.id.tv_image_grid)).getText().toString());
        // Picasso hands decoded pictures over in batches 200 ms apart (by the looper clock).
        assertTrue(waitFor(() -> ((ImageView) c.findViewById(R.id.iv_image_grid)).getDrawable() != null, 10000));
        // Kept so the wait below can tell that the item list has replaced the categories.
        RecyclerView.Adapter<?> categories = a.recyclerView.getAdapter();
        c.performClick();
        assertTrue(waitFor(() -> a.dialog.isShowing() && a.recyclerView.getAdapter() != categories
                && a.recyclerView.getChildCount() == 2, 15000));
        // Tapping an item of a pack not on disk brings up the download question.
        a.recyclerView.getChildAt(0).findViewById(R.id.iv_image_grid).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(alert).getMessage().toString());
        return alert;
    }

    private void download(NewEffectsActivity a, AlertDialog question, String folder, String... names) throws Exception {
        // After the download, the items adapter is replaced by a list read from the folder, with
        // one child per file.
        RecyclerView.Adapter<?> items = a.recyclerView.getAdapter();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File dir = new File(ext, folder);
        assertTrue(waitFor(() -> a.dialog.isShowing() && a.recyclerView.getAdapter() != items
                && a.recyclerView.getChildCount() == names.length, 15000));
        // The progress dialog was shown and is gone.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof OverlayDownload && !d.isShowing()).count());
        String[] files = dir.list();
        // dir.list() has no set order, so it is sorted; callers pass names in sorted order.
        Arrays.sort(files);
        assertEquals(Arrays.asList(names), Arrays.asList(files));
        for (String name : names) {
            // Each file must decode as a 64 px wide picture.
            assertEquals(64, BitmapFactory.decodeFile(new File(dir, name).getPath()).getWidth());
        }
    }

    /** A pack already on disk: one opaque red picture. */
    private File pack(String folder) throws Exception {
        File dir = new File(ext, folder);
        // mkdirs also creates the .PixelOverlays or .PixelStickers parent.
        dir.mkdirs();
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "red.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return dir;
    }

    /** Opens the first category of the tab (on disk) and taps its one item; returns the placed view. */
    private View place(NewEffectsActivity a, View tab) throws Exception {
        category(a, tab, 0).performClick();
        grid(a, 1).getChildAt(0).findViewById(R.id.iv_image_grid).performClick();
        // Runs the placement posted by the tap before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.stickerContainer.getChildCount());
        assertTrue(a.stickerContainer.getChildAt(0) instanceof StickerImageViewOne);
        return a.stickerContainer.getChildAt(0);
    }


    private static Bitmap shot(View v) {
        // The view must already be laid out; createBitmap throws on a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static boolean isRed(int c) {
        // Loose thresholds accept red that has been scaled or re-encoded.
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }
}
