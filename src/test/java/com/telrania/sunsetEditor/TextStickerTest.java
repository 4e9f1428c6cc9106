/*
 * Robolectric tests for the Text tab of NewEffectsActivity and the sticker view under it. Most
 * tests open the activity offline on a plain sky-blue picture and add the default text sticker.
 * They act on it through clicks, synthetic touches or dialog buttons, then judge the outcome by
 * rendering the current sticker into a bitmap and reducing its pixels to numbers with ink and
 * match. The main looper is idled after every click or dialog press so posted UI work has run
 * before anything is asserted.
 */
package com.telrania.sunsetEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BraraRo.StickerView;
import com.BraraRo.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Text on the picture: the Text tab of NewEffectsActivity and the com.BraraRo sticker view under it. */
@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {
    /**
     * Ground colour of the test picture; the saved-picture test expects it back where an icon sat
     * on screen.
     */
    private static final int SKY = Color.rgb(200, 230, 255);
    private static final int[] TOOLS = {R.id.ivTextColor, R.id.ivFont, R.id.ivUnderline, R.id.ivBold,
            R.id.ivItalic, R.id.ivTextSize, R.id.ivTextShadow, R.id.ivOpacity};
    /**
     * Set by open(Intent); every helper that uses them needs that call to have run first.
     */
    private NewEffectsActivity activity;
    private StickerView stickers;

    @Test
    public void addTextPutsHelloWorldOnThePictureHandedOverByTheBackgroundScreen() {
        Erase2Activity.resultedEraseBitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        BackgroundActivity background = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        background.findViewById(R.id.ivSave).performClick();
        // Advances the looper 100 ms so work the save button posts, even with a delay, runs before
        // the started intent is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(background).getNextStartedActivity();
        assertEquals(NewEffectsActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        click(R.id.ivAddText);
        TextSticker sticker = (TextSticker) stickers.getCurrentSticker();
        assertEquals("Hello, world!", sticker.getText());
        assertEquals("Double tap text to edit text", ShadowToast.getTextOfLatestToast());
        // Black text is drawn, and the whole box (so its corner icons) lies inside the view, centred.
        Bitmap shown = draw(stickers);
        int black = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                int p = shown.getPixel(x, y);
                // Counts near-black ink: alpha above 200 and red, green and blue summing to under
                // 150.
                black += Color.alpha(p) > 200 && Color.red(p) + Color.green(p) + Color.blue(p) < 150 ? 1 : 0;
            }
        }
        assertTrue(black > 300);
        // Corners come as x, y pairs, which these tests read as top-left, top-right, bottom-left,
        // bottom-right, so 0, 1 and 6, 7 bound the box.
        float[] c = sticker.getMappedCorners();
        assertTrue(c[0] >= 0 && c[1] >= 0 && c[6] <= stickers.getWidth() && c[7] <= stickers.getHeight());
        // Centred across the view within one pixel; the vertical position is not checked.
        assertEquals(stickers.getWidth() / 2f, sticker.getMappedCenterPoint().x, 1);
    }

    @Test
    public void aTextToolWithNoTextStickerSelectedAsksForText() {
        open();
        for (int id : TOOLS) {
            // Reset before each click so a toast left by the previous tool cannot satisfy the
            // assertion.
            ShadowToast.reset();
            click(id);
            assertEquals("please add text ", ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.sizelayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shadowlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.opacitylayout).getVisibility());
    }

    @Test
    public void aDragMovesTheTextAndKeepsItInsideTheView() {
        TextSticker sticker = addText();
        int[] before = ink(drawn());
        PointF m = sticker.getMappedCenterPoint();
        // The final point is given twice so the up lands where the last move did: down at the
        // centre, moves by (10, 20) and (15, 40), up at (15, 40).
        TestSupport.drag(stickers, m.x, m.y, m.x + 10, m.y + 20, m.x + 15, m.y + 40, m.x + 15, m.y + 40);
        assertEquals(m.y + 40, sticker.getMappedCenterPoint().y, 0.5);
        int[] after = ink(drawn());
        // drawn() renders at twice the scale, so a move of 15 px right and 40 px down shifts the
        // ink's left edge by 30 and its top by 80.
        assertEquals(before[1] + 30, after[1], 2);
        assertEquals(before[2] + 80, after[2], 2);
        // Far to the right: the box stops at the view's edge.
        m = sticker.getMappedCenterPoint();
        TestSupport.drag(stickers, m.x, m.y, m.x + 100, m.y, m.x + 300, m.y, m.x + 300, m.y);
        // A 300 px push to the right is clamped, so the box's top-right x ends exactly at the
        // view's width.
        assertEquals(stickers.getWidth(), sticker.getMappedCorners()[2], 0.5);
    }

    @Test
    public void theZoomIconScalesAndTurnsTheText() {
        TextSticker sticker = addText();
        float[] c = sticker.getMappedCorners();
        PointF m = sticker.getMappedCenterPoint();
        // Drag the bottom-right icon to 1.5 times its distance from the centre, 30 degrees on.
        double turn = Math.toRadians(30), vx = c[6] - m.x, vy = c[7] - m.y;
        // Rotates the centre-to-corner vector by 30 degrees with the standard rotation matrix,
        // then scales it by 1.5. With y pointing down, this turns clockwise on screen.
        float x = m.x + (float) (1.5 * (vx * Math.cos(turn) - vy * Math.sin(turn)));
        float y = m.y + (float) (1.5 * (vx * Math.sin(turn) + vy * Math.cos(turn)));
        // Starts on the bottom-right icon, passes the halfway point and ends on the target, which
        // is repeated so the up lands there.
        TestSupport.drag(stickers, c[6], c[7], (c[6] + x) / 2, (c[7] + y) / 2, x, y, x, y);
        float[] z = sticker.getMappedCorners();
        assertEquals(x, z[6], 0.5);
        assertEquals(y, z[7], 0.5);
        // The top edge was unrotated at first, so its length was c[2] - c[0]; it must now be 1.5
        // times as long and lean 30 degrees, measured with atan2 in screen coordinates.
        assertEquals(1.5 * (c[2] - c[0]), Math.hypot(z[2] - z[0], z[3] - z[1]), 0.5);
        assertEquals(30, Math.toDegrees(Math.atan2(z[3] - z[1], z[2] - z[0])), 0.1);
    }

    @Test
    public void theDeleteIconRemovesTheText() {
        TextSticker sticker = addText();
        float[] c = sticker.getMappedCorners();
        // A tap, down and up on one point, on the top-right icon.
        TestSupport.drag(stickers, c[2], c[3], c[2], c[3]);
        assertNull(stickers.getCurrentSticker());
        // Nothing more than half opaque is left anywhere in the view.
        assertEquals(0, ink(draw(stickers))[0]);
        click(R.id.ivBold);
        assertEquals("please add text ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFlipIconsMirrorTheText() {
        TextSticker sticker = addText();
        Bitmap plain = drawn();
        float[] c = sticker.getMappedCorners();
        // Tapping the top-left icon flips the text across. The new column profile must match the
        // old one mirrored, while the row profile must not, which rules out a mirror both ways.
        TestSupport.drag(stickers, c[0], c[1], c[0], c[1]);
        Bitmap across = drawn();
        assertTrue(match(plain, across, true) > 0.98);
        assertTrue(match(plain, across, false) < 0.97);
        // The bottom-left icon then flips the text vertically, judged the same way on rows. Both
        // checks rely on match mirroring about the bitmap's middle, which lines up with the text
        // only while the sticker stays where it was added.
        TestSupport.drag(stickers, c[4], c[5], c[4], c[5]);
        Bitmap both = drawn();
        assertTrue(match(across, both, false) > 0.98);
        assertTrue(match(across, both, true) < 0.97);
        assertTrue(sticker.isFlippedHorizontally() && sticker.isFlippedVertically());
    }

    @Test
    public void aDoubleTapEditsTheTextAndAnEmptyEntryKeepsIt() {
        TextSticker sticker = addText();
        int[] hello = ink(drawn());
        EditText entry = doubleTap(sticker);
        assertEquals("Hello, world!", entry.getText().toString());
        entry.setText("Hi");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hi", sticker.getText());
        int[] hi = ink(drawn());
        // Ink width, right minus left, shrinks, so the shorter text is redrawn and not only
        // stored.
        assertTrue(hi[3] - hi[1] < hello[3] - hello[1]);
        doubleTap(sticker).setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hi", sticker.getText());
    }

    @Test
    public void thePickedColourColoursTheText() {
        addText();
        click(R.id.ivTextColor);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        View wheel = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // The outer dot on the right of the wheel is pure red.
        TestSupport.drag(wheel, wheel.getWidth() - 4, wheel.getHeight() / 2f, wheel.getWidth() - 4, wheel.getHeight() / 2f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Bitmap text = drawn();
        int red = 0, other = 0;
        for (int y = 0; y < text.getHeight(); y++) {
            for (int x = 0; x < text.getWidth(); x++) {
                int p = text.getPixel(x, y);
                // Only fully opaque pixels count, so antialiased edges are left out; any opaque
                // pixel that is not red fails the test.
                if (Color.alpha(p) == 255) {
                    if (Color.red(p) > 240 && Color.green(p) < 15 && Color.blue(p) < 15) red++; else other++;
                }
            }
        }
        assertTrue(red > 500 && other == 0);
    }

    @Test
    public void theFontListShowsEachFontInItsOwnTypefaceAndThePickedOneIsApplied() {
        addText();
        Bitmap roboto = drawn();
        click(R.id.ivFont);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        ListView list = dialog.getListView();
        // A second FontProvider on the same resources gives the expected names in list order.
        FontProvider fonts = new FontProvider(activity.getResources());
        java.util.List<String> names = fonts.getFontNames();
        assertEquals(names.size(), list.getCount());
        assertEquals(Typeface.DEFAULT, fonts.getTypeface(fonts.getDefaultFontName()));
        Paint own = new Paint();
        for (int i = 0; i < list.getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            assertEquals(names.get(i), row.getText().toString());
            // Each row's typeface is checked by width. A paint with the font loaded from assets as
            // name plus .ttf, at the row's text size, must measure the name exactly as the row's
            // paint does.
            own.setTypeface(Typeface.createFromAsset(activity.getAssets(), names.get(i) + ".ttf"));
            own.setTextSize(row.getTextSize());
            assertEquals(own.measureText(names.get(i)), row.getPaint().measureText(names.get(i)), 0.01);
        }
        Paint plain = new Paint();
        plain.setTextSize(own.getTextSize());
        // Guards the check above: the first font differs from the default typeface by more than 1
        // px, so equal widths do show the font is applied.
        assertTrue(Math.abs(plain.measureText(names.get(0)) - own.measureText(names.get(0))) > 1);
        shadowOf(list).performItemClick(0);
        assertFalse(dialog.isShowing());
        assertFalse(drawn().sameAs(roboto));
    }

    @Test
    public void underlineDrawsALineUnderTheText() {
        addText();
        int[] plain = ink(drawn());
        click(R.id.ivUnderline);
        int[] lined = ink(drawn());
        // ink[5] is the most ink in one row. An underline gives a row nearly as wide as the text
        // and more than twice plain text's fullest row.
        assertTrue(lined[5] > 0.9 * (plain[3] - plain[1]) && lined[5] > 2 * plain[5]);
    }

    @Test
    public void boldThickensTheText() {
        addText();
        int[] plain = ink(drawn());
        click(R.id.ivBold);
        int[] bold = ink(drawn());
        // Bold adds over 15% more ink while the top and bottom stay within 2 px, so the glyphs
        // thicken rather than grow.
        assertTrue(bold[0] > 1.15 * plain[0]);
        assertEquals(plain[2], bold[2], 2);
        assertEquals(plain[4], bold[4], 2);
    }

    @Test
    public void italicLeansTheTextToTheRight() {
        addText();
        int[] plain = ink(drawn());
        click(R.id.ivItalic);
        int[] italic = ink(drawn());
        // The right edge moves out by more than 4 px, while the left edge holds and the ink count
        // stays within a tenth.
        assertTrue(italic[3] > plain[3] + 4);
        assertEquals(plain[1], italic[1], 2);
        assertEquals(plain[0], italic[0], plain[0] / 10);
    }

    @Test
    public void theSizeShadowAndOpacityPanelsAndTheirBars() {
        addText();
        View size = activity.findViewById(R.id.sizelayout), shadow = activity.findViewById(R.id.shadowlayout),
                opacity = activity.findViewById(R.id.opacitylayout), done = activity.findViewById(R.id.ivDone);
        click(R.id.ivTextSize);
        assertPanel(size, shadow, opacity);
        assertEquals(View.INVISIBLE, done.getVisibility());
        ((SeekBar) activity.findViewById(R.id.sizebar)).setProgress(100);
        int[] large = ink(drawn());
        ((SeekBar) activity.findViewById(R.id.sizebar)).setProgress(0);
        int[] small = ink(drawn());
        // Text height with the bar at 100 is over 1.4 times the height at 0.
        assertTrue(large[4] - large[2] > 1.4 * (small[4] - small[2]));
        click(R.id.sizeok);
        assertPanel(null, size, shadow, opacity);
        assertEquals(View.VISIBLE, done.getVisibility());
        click(R.id.ivTextShadow);
        assertPanel(shadow, size, opacity);
        ((SeekBar) activity.findViewById(R.id.shadowbar)).setProgress(80);
        int[] shaded = ink(drawn());
        // Measured at size progress 0: shadow at 80 adds over 20% ink, while at 7 the count equals
        // that of the unshadowed text.
        assertTrue(shaded[0] > small[0] * 1.2);
        ((SeekBar) activity.findViewById(R.id.shadowbar)).setProgress(7);
        assertEquals(small[0], ink(drawn())[0]);
        click(R.id.shadowok);
        click(R.id.ivOpacity);
        assertPanel(opacity, size, shadow);
        ((SeekBar) activity.findViewById(R.id.opacitybar)).setProgress(120);
        Bitmap faint = drawn();
        int top = 0;
        for (int y = 0; y < faint.getHeight(); y++) {
            for (int x = 0; x < faint.getWidth(); x++) top = Math.max(top, Color.alpha(faint.getPixel(x, y)));
        }
        // The most opaque pixel anywhere must have alpha 100, give or take 1.
        assertEquals(100, top, 1);
        click(R.id.opacityok);
        assertPanel(null, size, shadow, opacity);
    }

    @Test
    public void theSavedPictureHoldsTheTextWithoutTheIcons() {
        TextSticker sticker = addText();
        float[] c = sticker.getMappedCorners();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sunset Editor");
        // Cleared first so the later not-null check proves that this save set it.
        FinalActivity.sharebitmap = null;
        TestSupport.legacyMediaStore();
        click(R.id.ivSave);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent, since a lambda can capture only
        // effectively final locals. This waits up to 5 s for the save to start FinalActivity.
        assertTrue(waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(FinalActivity.class.getName(), next[0].getComponent().getClassName());
        String[] files = dir.list();
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, files[0]).getPath());
        // Equal width lets the on-screen corner coordinates index the saved pixels directly.
        assertEquals(stickers.getWidth(), saved.getWidth());
        int dark = 0;
        // Counts dark pixels, with red below 80, inside the box as it stood before the save.
        for (int y = (int) c[1]; y < c[5]; y++) {
            for (int x = (int) c[0]; x < c[2]; x++) dark += Color.red(saved.getPixel(x, y)) < 80 ? 1 : 0;
        }
        assertTrue(dark > 300);
        // Where the flip icon sat on the box's corner: just the picture.
        int corner = saved.getPixel((int) c[0] + 2, (int) c[1] + 2);
        assertEquals(Color.red(SKY), Color.red(corner), 12);
        assertEquals(Color.blue(SKY), Color.blue(corner), 12);
        assertNotNull(FinalActivity.sharebitmap);
        assertTrue(activity.isFinishing());
    }

    // --- helpers ---

    private void open() {
        // A 300 by 400 sky-blue picture, handed over through the static field before the activity
        // is built.
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(SKY);
        NewEffectsActivity.effectsBitmap = picture;
        open(new Intent());
    }

    /** Opens the effects screen offline (no backend lists needed here) on its Text tab. */
    private void open(Intent intent) {
        // Set before setup so the activity's start-up already sees no network.
        TestSupport.offline();
        activity = Robolectric.buildActivity(NewEffectsActivity.class, intent).setup().get();
        idle();
        click(R.id.ivText);
        stickers = activity.findViewById(R.id.mainstickerview);
    }

    private TextSticker addText() {
        open();
        click(R.id.ivAddText);
        return (TextSticker) stickers.getCurrentSticker();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here. Idling then runs what the click posted.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) {
        try {
            return TestSupport.waitFor(condition, 5000);
        } catch (InterruptedException e) {
            // Turns an interruption into a test failure so lambdas and callers need not declare
            // it.
            throw new AssertionError(e);
        }
    }

    private EditText doubleTap(TextSticker sticker) {
        PointF m = sticker.getMappedCenterPoint();
        TestSupport.drag(stickers, m.x, m.y, m.x, m.y);
        // The second tap comes 100 ms of looper time after the first, because drag stamps events
        // with SystemClock.uptimeMillis, which Robolectric ties to the looper clock.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TestSupport.drag(stickers, m.x, m.y, m.x, m.y);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.dialogEditText);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void assertPanel(View shown, View... hidden) {
        // A null shown view checks only that every listed panel is gone.
        if (shown != null) assertEquals(View.VISIBLE, shown.getVisibility());
        for (View view : hidden) assertEquals(View.GONE, view.getVisibility());
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The current sticker as the view draws it, alone and at twice the screen's scale. */
    private Bitmap drawn() {
        // A transparent canvas scaled by 2, so sticker coordinates in view pixels land at twice
        // their position. This throws if no sticker is current.
        Bitmap bitmap = Bitmap.createBitmap(stickers.getWidth() * 2, stickers.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(2, 2);
        stickers.getCurrentSticker().draw(canvas);
        return bitmap;
    }

    /** Pixels more than half opaque: {count, left, top, right, bottom, most in one row}. */
    private static int[] ink(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // Left and top start at the size, and right and bottom at -1, so a bitmap with no ink
        // gives {0, w, h, -1, -1, 0}.
        int[] px = new int[w * h], r = {0, w, h, -1, -1, 0};
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            int row = 0;
            for (int x = 0; x < w; x++) {
                if (Color.alpha(px[y * w + x]) > 128) {
                    row++;
                    r[1] = Math.min(r[1], x);
                    r[2] = Math.min(r[2], y);
                    r[3] = Math.max(r[3], x);
                    r[4] = Math.max(r[4], y);
                }
            }
            r[0] += row;
            r[5] = Math.max(r[5], row);
        }
        return r;
    }

    /**
     * How well b's ink per column (per row when across is false) matches a's mirrored about the
     * middle of the bitmap: the correlation of the two profiles.
     */
    private static double match(Bitmap a, Bitmap b, boolean across) {
        // b must be at least a's size, since its pixels are read at a's coordinates.
        int n = across ? a.getWidth() : a.getHeight();
        double[] p = new double[n], q = new double[n];
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int i = across ? x : y;
                // a's profile is stored reversed: with n = 4, its column 0 goes to p[3], so a
                // mirror image of a correlates near 1.
                p[n - 1 - i] += Color.alpha(a.getPixel(x, y));
                q[i] += Color.alpha(b.getPixel(x, y));
            }
        }
        double mp = 0, mq = 0, pq = 0, pp = 0, qq = 0;
        for (int i = 0; i < n; i++) {
            mp += p[i] / n;
            mq += q[i] / n;
        }
        for (int i = 0; i < n; i++) {
            pq += (p[i] - mp) * (q[i] - mq);
            pp += (p[i] - mp) * (p[i] - mp);
            qq += (q[i] - mq) * (q[i] - mq);
        }
        // Pearson correlation. If either profile is flat, as with a blank bitmap, pp or qq is 0
        // and the result is NaN, which makes every > or < test in the callers false.
        return pq / Math.sqrt(pp * qq);
    }
}
