/*
 * Checks the backend lists on the ImageSelect, Background, NewEffects and Final screens and the
 * toast each one shows offline. The lists load asynchronously, so every check waits through await
 * and compares images through shows, both taken from MainActivityTest. Each screen reads a static
 * input bitmap, which is set before the screen is built. Those bitmaps come from picture(), a
 * 90x90 file with a ground colour and a shape colour. Final screens are destroyed at the end of
 * their test.
 */
package com.telrania.sunsetEditor;

import static android.Manifest.permission.*;
import static com.telrania.sunsetEditor.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The backend lists of ImageSelect, Background, NewEffects and Final screens, and their offline toasts. */
@RunWith(RobolectricTestRunner.class)
public class PromoListsTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_NETWORK_STATE, WRITE_EXTERNAL_STORAGE, CAMERA, READ_EXTERNAL_STORAGE);
    }

    private static Bitmap picture(int ground, int shape) throws Exception {
        // The picture is written to a file by TestSupport and decoded back into a bitmap.
        return BitmapFactory.decodeFile(TestSupport.picture("p.png", 90, 90, ground, shape).getPath());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void imageSelectGridLeavesOwnAppOutAndOpensTheEntry() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivStart).performClick();
        // ImageSelect is built from the intent the start button fires, so it starts as it would in
        // the app.
        Intent started = shadowOf(main).getNextStartedActivity();
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, started).setup().get();
        GridView grid = select.findViewById(R.id.iconGridView);
        // Three entries are expected, and the third icon must have loaded before the checks run.
        await(() -> grid.getChildCount() == 3 && shows(grid.getChildAt(2).findViewById(R.id.app_icon_imageview), "icon_macho.png"));
        assertEquals("Collage", text(grid.getChildAt(0), R.id.appname_textView));
        assertEquals("Frames", text(grid.getChildAt(1), R.id.appname_textView));
        grid.getChildAt(1).findViewById(R.id.app_icon_imageview).performClick();
        assertEquals("android.intent.action.VIEW " + STORE + "sampleframes", nextUrl(select));
        // a new list of another length is what the grid then shows
        AppGridViewAdapter adapter = (AppGridViewAdapter) grid.getAdapter();
        // Replacing the data with a one-item list must shrink the grid, not just refill three
        // cells.
        adapter.setGridData(new ArrayList<>(Collections.singletonList(adapter.getItem(1))));
        await(() -> grid.getChildCount() == 1);
        assertEquals("Frames", text(grid.getChildAt(0), R.id.appname_textView));
    }

    @Test
    public void backgroundCategoryFillsTheGridAndThePickShowsBehindTheCutOut() throws Exception {
        Erase2Activity.resultedEraseBitmap = picture(Color.TRANSPARENT, Color.RED);
        BackgroundActivity bg = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        bg.findViewById(R.id.ivBackground).performClick();
        RecyclerView categories = bg.findViewById(R.id.rvBgItems);
        assertTrue(categories.isShown());
        // The background category list always has 14 entries, even before any load.
        assertEquals(14, categories.getAdapter().getItemCount());
        await(() -> categories.getChildCount() > 1);
        assertEquals("Animal", text(categories.getChildAt(1), R.id.tvBgItemText));
        // Category 1 (Animal) loads its pictures from the backend and shows them in the second
        // grid.
        categories.getChildAt(1).findViewById(R.id.ivBgItemImage).performClick();
        assertTrue(bg.findViewById(R.id.flRv).isShown());
        RecyclerView grid = bg.findViewById(R.id.rvBgItemsImages);
        // Both pictures must show, and the loading dialog must be gone.
        await(() -> grid.getChildCount() == 2 && shows((ImageView) grid.getChildAt(1), "bg_3.png") && !bg.loadingDialog.isShowing());
        assertTrue(shows((ImageView) grid.getChildAt(0), "bg_2.png"));

        grid.getChildAt(1).performClick();
        assertFalse(bg.findViewById(R.id.flRv).isShown());
        View frame = bg.findViewById(R.id.flSaveEffects);
        Bitmap shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shot));
        // The frame centre is the red shape of the cut-out, drawn over the chosen background.
        assertEquals(Color.RED, shot.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        int expected = BitmapFactory.decodeFile("stubs/parse-server/seed/images/bg_3.png").getPixel(48, 64);
        int seen = shot.getPixel(3, frame.getHeight() / 2);
        // Only green and blue are compared, each within 8 of bg_3's pixel at (48, 64), because the
        // background is scaled; the hex value names the colour on failure.
        assertTrue(Integer.toHexString(seen), Math.abs(Color.green(seen) - Color.green(expected)) < 8
                && Math.abs(Color.blue(seen) - Color.blue(expected)) < 8);
    }

    @Test
    public void backgroundCategoryWhoseLoadFailsClosesTheLoadingDialog() throws Exception {
        Erase2Activity.resultedEraseBitmap = picture(Color.TRANSPARENT, Color.RED);
        BackgroundActivity bg = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        bg.findViewById(R.id.ivBackground).performClick();
        RecyclerView categories = bg.findViewById(R.id.rvBgItems);
        await(() -> categories.getChildCount() > 1);
        categories.getChildAt(1).findViewById(R.id.ivBgItemImage).performClick();
        assertTrue(bg.loadingDialog.isShowing());
        // Going offline after the click must still close the loading dialog.
        TestSupport.offline(); // the connection drops before the backend answers
        await(() -> !bg.loadingDialog.isShowing());
    }

    private static void assertPicker(NewEffectsActivity fx, String image, String... names) throws Exception {
        assertTrue(fx.dialog.isShowing());
        RecyclerView list = fx.dialog.findViewById(R.id.rv_overlays);
        // Item pictures are named by prefix and position; for example, "ov_" gives ov_1.png and
        // ov_2.png.
        await(() -> list.getChildCount() == 2 && shows(list.getChildAt(1).findViewById(R.id.iv_image_grid), image + 2 + ".png"));
        assertEquals(names[0], text(list.getChildAt(0), R.id.tv_image_grid));
        assertEquals(names[1], text(list.getChildAt(1), R.id.tv_image_grid));
        assertTrue(shows(list.getChildAt(0).findViewById(R.id.iv_image_grid), image + 1 + ".png"));
        // Dismissing lets the next tab click open its own picker.
        fx.dialog.dismiss();
    }

    @Test
    public void effectsScreenListsOverlayAndStickerCategories() throws Exception {
        NewEffectsActivity.effectsBitmap = picture(Color.BLUE, Color.RED);
        NewEffectsActivity fx = Robolectric.buildActivity(NewEffectsActivity.class).setup().get();
        await(() -> fx.overlayCategories.size() == 2 && fx.stickerCategories.size() == 2);
        fx.findViewById(R.id.ivOverlays).performClick();
        assertPicker(fx, "ov_", "Glow", "Tint");
        fx.findViewById(R.id.ivStickers).performClick();
        assertPicker(fx, "st_", "Shapes", "Faces");
    }

    @Test
    public void finalScreenBannerListFillsAndLinksPromoApps() throws Exception {
        FinalActivity.sharebitmap = picture(Color.BLUE, Color.RED);
        ActivityController<FinalActivity> screen = Robolectric.buildActivity(FinalActivity.class).setup();
        FinalActivity fin = screen.get();
        RecyclerView list = fin.findViewById(R.id.rv_banner);
        await(() -> list.getChildCount() == 3 && shows(list.getChildAt(2).findViewById(R.id.icon), "icon_macho.png"));
        assertEquals("Sample promo: a collage maker", text(list.getChildAt(0), R.id.packageDesc));
        assertEquals("Sample promo: sticker packs", text(list.getChildAt(2), R.id.packageDesc));
        list.getChildAt(1).findViewById(R.id.cta).performClick();
        // Row 1 has no link, so its button starts nothing.
        assertNull(nextUrl(fin));
        list.getChildAt(0).findViewById(R.id.cta).performClick();
        assertEquals("android.intent.action.VIEW " + STORE + "samplecollage&hl=en", nextUrl(fin));
        screen.pause().stop().destroy(); // its shake Timer then draws nothing into later tests
    }

    @Test
    public void offlineScreensFetchNothingAndAskForInternet() throws Exception {
        TestSupport.offline();
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        assertEquals("please enable internet for more cool apps..!", ShadowToast.getTextOfLatestToast());
        Erase2Activity.resultedEraseBitmap = picture(Color.TRANSPARENT, Color.RED);
        BackgroundActivity bg = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        bg.findViewById(R.id.ivBackground).performClick();
        assertEquals("please enable internet for backgrounds...", ShadowToast.getTextOfLatestToast());
        // Offline, the category list stays hidden after the toast.
        assertFalse(bg.findViewById(R.id.rvBgItems).isShown());
        NewEffectsActivity.effectsBitmap = picture(Color.BLUE, Color.RED);
        NewEffectsActivity fx = Robolectric.buildActivity(NewEffectsActivity.class).setup().get();
        fx.findViewById(R.id.ivOverlays).performClick();
        assertEquals("please enable internet for more overlays", ShadowToast.getTextOfLatestToast());
        fx.findViewById(R.id.ivStickers).performClick();
        assertEquals("please enable internet for more stickers", ShadowToast.getTextOfLatestToast());
        // Neither tab opened a picker while offline.
        assertFalse(fx.dialog.isShowing());

        FinalActivity.sharebitmap = picture(Color.BLUE, Color.RED);
        ActivityController<FinalActivity> screen = Robolectric.buildActivity(FinalActivity.class).setup();
        // Lets 2000 ms pass so that a late fetch would have filled the banners.
        TestSupport.waitFor(() -> false, 2000);
        assertEquals(0, screen.get().banners.size());
        screen.pause().stop().destroy();
        // The grid never got an adapter, and neither category list received anything.
        assertNull(((GridView) select.findViewById(R.id.iconGridView)).getAdapter());
        assertEquals(0, fx.overlayCategories.size() + fx.stickerCategories.size());
    }
}
