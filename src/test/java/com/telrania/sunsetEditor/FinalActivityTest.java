/*
 * Drives the share screen through Robolectric: each test launches one or more FinalActivity
 * instances and presses a view or button. It then checks the Intent the screen started, the toast
 * it showed or the dialog it left open. Every test shares one picture, set as the static
 * FinalActivity.sharebitmap before launch. Screens built by launch() are remembered so that
 * close() can pause, stop and destroy them after the test. The package manager shadow decides
 * which target apps seem installed, and TestSupport.offline() switches the screen to its
 * no-network branches.
 */
package com.telrania.sunsetEditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The share screen: rating dialog, shares, more apps and Back. */
@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the real package manager, so activities and packages registered through it are
     * what the screen sees when it resolves or starts an Intent.
     */
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    @Before
    public void picture() throws Exception {
        // FileProvider caches its roots statically, and each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so it has to be made accessible before it can be read and
        // cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A 120x90 white picture with a green shape, decoded from disk. The screen reads it from
        // this static field, so it must be set before any launch.
        FinalActivity.sharebitmap = BitmapFactory.decodeFile(TestSupport.picture("p.png", 120, 90, Color.WHITE, Color.GREEN).getPath());
    }

    /**
     * Every screen that launch() built, in launch order, so close() can wind each one down.
     */
    private final List<ActivityController<FinalActivity>> screens = new ArrayList<>();

    // The screen's shake Timer posts to the main looper while it is resumed; closing each screen
    // stops it, so it draws nothing into later tests.
    @After
    public void close() {
        for (ActivityController<FinalActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private FinalActivity launch() {
        // setup() runs create, start and resume, so the rating dialog and the resumed-only timer
        // are live when this returns.
        screens.add(Robolectric.buildActivity(FinalActivity.class).setup());
        return screens.get(screens.size() - 1).get();
    }

    /**
     * Takes the oldest started Intent off the shadow's queue, so each call sees a new one. It
     * returns null when nothing more was started, which the tests use to prove that nothing was
     * shared.
     */
    private static Intent started(FinalActivity f) {
        return shadowOf(f).getNextStartedActivity();
    }

    /** The shared picture read back through the Uri, as the receiving app would. */
    private void assertSharesThePicture(Intent share) throws Exception {
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must come through the app's FileProvider authority, under the root that maps
        // onto the external Overlays folder.
        assertEquals("content://com.telrania.sunsetEditor.provider/overlays/image.jpg", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Decoding through the content resolver proves the provider really serves the saved
            // file.
            Bitmap jpeg = BitmapFactory.decodeStream(in);
            assertEquals(120, jpeg.getWidth());
            // (60, 45) is the centre of the 120x90 picture, inside the green shape, and (3, 3)
            // lies on the white ground.
            int centre = jpeg.getPixel(60, 45), corner = jpeg.getPixel(3, 3);
            // JPEG is lossy, so the channels are checked against loose bounds rather than exact
            // values.
            assertTrue(Color.green(centre) > 230 && Color.red(centre) < 25 && Color.red(corner) > 230);
        }
    }

    @Test
    public void ratingDialogShowsOnEachLaunchUntilSuggestionsMailsAndKeepsTheCount() {
        FinalActivity first = launch();
        assertTrue(first.ratingDialog.isShowing());
        // Back alone does not close the rating dialog.
        first.ratingDialog.onBackPressed();
        assertTrue(first.ratingDialog.isShowing());
        FinalActivity second = launch();
        assertTrue(second.ratingDialog.isShowing());
        second.suggestionsButton.performClick();
        assertFalse(second.ratingDialog.isShowing());
        Intent mail = started(second);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Sunset Editor Suggestions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A third launch after the suggestions tap no longer shows the dialog, so the screen
        // remembers that choice across launches.
        assertFalse(launch().ratingDialog.isShowing());
    }

    @Test
    public void rateOpensTheMarketElseTheWebStoreAndKeepsTheCount() {
        // Both screens are launched first, so each opens its own rating dialog before the activity
        // check changes below.
        FinalActivity withMarket = launch(), withoutMarket = launch();
        withMarket.ratingButton.performClick();
        assertEquals("market://details?id=com.telrania.sunsetEditor", started(withMarket).getDataString());
        assertFalse(withMarket.ratingDialog.isShowing());

        // From here on, starting an Intent that no activity resolves throws, so the market link
        // fails on the second screen and the screen must fall back.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // A browser that takes https VIEW Intents gives the web store fallback somewhere to
        // resolve.
        packages.addIntentFilterForActivity(browser, web);
        withoutMarket.ratingButton.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.telrania.sunsetEditor", started(withoutMarket).getDataString());
        assertFalse(launch().ratingDialog.isShowing());
    }

    @Test
    public void shareSavesTheImageAndOffersItToAnyAppThroughTheFileProvider() throws Exception {
        FinalActivity f = launch();
        f.findViewById(R.id.llShare).performClick();
        // The picture is written to external storage first; the chooser then shares it by Uri.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Overlays/image.jpg").isFile());
        Intent chooser = started(f);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertSharesThePicture(share);
    }

    @Test
    public void shareWhereThePictureCannotBeSavedToastsAndSharesNothing() throws Exception {
        // Overlays becomes a link to a folder that does not exist, so the screen cannot save the
        // picture there.
        Files.createSymbolicLink(new File(Environment.getExternalStorageDirectory(), "Overlays").toPath(), Paths.get("/nonexistent/overlays"));
        FinalActivity f = launch();
        f.findViewById(R.id.llShare).performClick();
        assertEquals("Image Not saved", ShadowToast.getTextOfLatestToast());
        // After a failed save, no chooser is started.
        assertNull(started(f));
    }

    @Test
    public void shakeTimerRunsOnlyWhileTheScreenIsResumed() throws Exception {
        long before = timers();
        ActivityController<FinalActivity> screen = Robolectric.buildActivity(FinalActivity.class).setup();
        // Two pause and resume cycles must still leave only one extra timer thread, so each pause
        // has to cancel the timer that the resume before it started.
        screen.pause().resume().pause().resume();
        // A cancelled Timer's thread ends on its own schedule, so the count is polled for up to
        // two seconds rather than read once.
        assertTrue(TestSupport.waitFor(() -> timers() == before + 1, 2000));
        // This screen is built here rather than through launch(), so it is torn down here.
        screen.pause().stop().destroy();
        assertTrue(TestSupport.waitFor(() -> timers() == before, 2000));
    }

    private static long timers() {
        // Counts live threads whose names start with "Timer-", the prefix java.util.Timer gives
        // its unnamed threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void instagramAndFacebookShareTheImageToTheirInstalledApp() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // For llInstagram an installed package is enough. For llFacebook the screen also needs an
        // activity that takes image/jpeg SEND Intents, registered below.
        packages.installPackage(instagram);
        ComponentName facebook = new ComponentName("com.facebook.katana", "Composer");
        packages.addActivityIfNotPresent(facebook);
        IntentFilter photos = new IntentFilter(Intent.ACTION_SEND);
        photos.addCategory(Intent.CATEGORY_DEFAULT);
        photos.addDataType("image/jpeg");
        packages.addIntentFilterForActivity(facebook, photos);
        FinalActivity f = launch();
        for (int id : new int[]{R.id.llInstagram, R.id.llFacebook}) {
            f.findViewById(id).performClick();
            Intent share = started(f);
            // Each share is aimed at its app's package rather than offered through a chooser.
            assertEquals(id == R.id.llFacebook ? "com.facebook.katana" : "com.instagram.android", share.getPackage());
            assertEquals("image/jpeg", share.getType());
            assertSharesThePicture(share);
        }
    }

    @Test
    public void instagramAndFacebookOnlyToastWithoutTheirAppOrTheNetwork() {
        FinalActivity f = launch();
        f.findViewById(R.id.llInstagram).performClick();
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        f.findViewById(R.id.llFacebook).performClick();
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        // Installed, but with nothing that takes a shared photo: disabled.
        packages.addActivityIfNotPresent(new ComponentName("com.facebook.katana", "Main"));
        f.findViewById(R.id.llFacebook).performClick();
        assertEquals("Facebook App is Disabled", ShadowToast.getTextOfLatestToast());
        TestSupport.offline();
        for (int id : new int[]{R.id.llInstagram, R.id.llFacebook}) {
            // Reset so an earlier toast with the same text cannot pass for this one.
            ShadowToast.reset();
            f.findViewById(id).performClick();
            // When offline, the network toast comes first for both buttons, whatever is installed.
            assertEquals(" Plz Check Your Network Connection", ShadowToast.getTextOfLatestToast());
        }
        assertNull(started(f));
    }

    @Test
    public void moreOpensTheDeveloperPageOnlyOnline() {
        FinalActivity f = launch();
        f.findViewById(R.id.llMore).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", started(f).getDataString());
        TestSupport.offline();
        f.findViewById(R.id.llMore).performClick();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(started(f));
    }

    @Test
    public void backAsksAndOnlyYesFinishes() {
        FinalActivity f = launch();
        // The rating dialog is dismissed first, so the exit question is the only dialog open.
        f.ratingDialog.dismiss();
        f.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click posts the dismissal and its handler to the main looper, so the looper is idled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(f.isFinishing());
        f.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // After No, a second Back shows the question again.
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.isFinishing());
    }
}
