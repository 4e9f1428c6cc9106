/*
 * Drives MainActivity through start-up, the start button, the banner list, the rotating promo
 * icons, the exit dialog and offline mode, checking its views, the activities it starts and its
 * toasts. Every test first grants permissions, then launches the screen through launch() or a
 * controller and uses await to poll until asynchronously loaded lists and images appear. shows()
 * then compares those images pixel for pixel with seed files. await, shows, nextUrl and STORE are
 * also used by PromoListsTest through a static import. The rotation test pauses the choreographer
 * and moves the main looper clock by hand, so the order of its checkpoints matters.
 */
package com.telrania.sunsetEditor;

import static android.Manifest.permission.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** MainActivity's jobs (start, start button, banners, promo icons, exit dialog, offline) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of every expected store link; tests append the package suffix, and banner links also
     * carry "&hl=en".
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.example.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        // Runs before every test, so each launch sees these permissions as granted unless a test
        // denies them again.
        shadowOf(app).grantPermissions(ACCESS_NETWORK_STATE, WRITE_EXTERNAL_STORAGE, CAMERA, READ_EXTERNAL_STORAGE);
    }

    private MainActivity launch() {
        // Resolving the manifest's launcher intent makes the assertion prove MainActivity is the
        // entry point; setup() then takes the activity through create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test when TestSupport.waitFor reports that the condition did not hold within
        // 15000 ms.
        assertTrue(TestSupport.waitFor(condition, 15000));
    }

    /** True when the view shows exactly the backend's sample image of that name. */
    static boolean shows(ImageView view, String seedImage) {
        // A null or non-bitmap drawable counts as not shown; sameAs also requires equal size and
        // config, so a scaled copy of the seed image fails.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeFile("stubs/parse-server/seed/images/" + seedImage));
    }

    private static void clockTo(long uptime) {
        // Moves to an absolute uptime. Polling in await also advances the clock, so the assertion
        // catches a target already passed. Example: first = 1000 and now = 3500, so clockTo(3900)
        // idles 400 ms.
        assertTrue("the rotation ran ahead", uptime > SystemClock.uptimeMillis());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    static String nextUrl(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each call pops the next started intent, so successive calls see successive launches; the
        // result is "action data", or null when nothing was started.
        return next == null ? null : next.getAction() + " " + next.getDataString();
    }

    @Test
    public void startsUnderItsApplicationAndAsksForStorageAndCamera() {
        // Denying before launch makes MainActivity ask; the test checks request code 1 and the
        // order of the three permissions.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, CAMERA, READ_EXTERNAL_STORAGE);
        MainActivity main = launch();
        assertSame(main.getApplication(), AutoEraserApplication.getInstance());
        assertTrue(main.findViewById(R.id.ivStart).isShown());
        assertTrue(main.findViewById(R.id.rvBanner).isShown());
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, CAMERA, READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA, READ_EXTERNAL_STORAGE);
        // A fresh launch with everything granted asks for nothing.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void startButtonOpensImageSelectWhenNoAdIsFilled() {
        MainActivity main = launch();
        main.findViewById(R.id.ivStart).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), next.getComponent().getClassName());
        // The click starts exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The tall screen lets all three rows be laid out as children, since RecyclerView only creates
     * views for rows that fit.
     */
    @Test
    @Config(qualifiers = "w360dp-h1300dp")
    public void bannerListLeavesOwnAppOutAndLinksOnlyPromoApps() throws Exception {
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.rvBanner);
        // The third row's icon is the condition, so the loop also waits for images to load, not
        // just for rows.
        await(() -> list.getChildCount() == 3 && shows((ImageView) list.getChildAt(2).findViewById(R.id.icon), "icon_macho.png"));
        String[] texts = new String[3];
        for (int i = 0; i < 3; i++) {
            texts[i] = ((TextView) list.getChildAt(i).findViewById(R.id.packageDesc)).getText().toString();
        }
        assertArrayEquals(new String[]{"Sample promo: a collage maker", "Sample promo: photo frames (not linked)",
                "Sample promo: sticker packs"}, texts);
        assertTrue(shows((ImageView) list.getChildAt(0).findViewById(R.id.banner_icon_image_view), "banner_a.png"));

        list.getChildAt(0).performClick();
        assertEquals("android.intent.action.VIEW " + STORE + "samplecollage&hl=en", nextUrl(main));
        list.getChildAt(2).findViewById(R.id.cta).performClick();
        assertEquals("android.intent.action.VIEW " + STORE + "samplestickers&hl=en", nextUrl(main));
        // Row 1 has no link: neither the row nor its button starts anything, and one null check
        // covers both clicks because nextUrl pops whatever was started.
        list.getChildAt(1).performClick();
        list.getChildAt(1).findViewById(R.id.cta).performClick();
        assertNull(nextUrl(main));
    }

    @Test
    public void promoIconsRotateEveryThreeSecondsAndOpenTheirApp() throws Exception {
        ShadowChoreographer.setPaused(true); // animation frames then leave the clock alone
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ImageView macho = main.findViewById(R.id.ivMachoLocal), ad = main.findViewById(R.id.ivAd);
        // Waits for all three items before taking the base time that the tick schedule is measured
        // from.
        await(() -> main.playStoreItems.size() == 3);
        // Ticks are expected about every 3000 ms from here. The checkpoints at 2900, 5900 and
        // 11900 sit 100 ms before the ticks at 3000, 6000 and 12000.
        long first = SystemClock.uptimeMillis();
        await(() -> shows(macho, "icon_macho.png"));
        clockTo(first + 2900); // the checkpoints stay clear of the ticks; waits creep over them
        // Just before the first tick, the ad already has some image, but not icon_a.
        assertFalse(ad.getDrawable() == null || shows(ad, "icon_a.png"));
        await(() -> shows(ad, "icon_a.png"));
        ad.performClick();
        assertEquals("android.intent.action.VIEW " + STORE + "samplecollage", nextUrl(main));
        clockTo(first + 5900);
        assertTrue(shows(ad, "icon_a.png"));
        await(() -> !shows(ad, "icon_a.png"));
        // icon_a must have been replaced by 6050, within 50 ms of the 6000 tick.
        assertTrue(SystemClock.uptimeMillis() <= first + 6050);
        await(() -> shows(ad, "icon_b.png"));
        clockTo(first + 11900);
        // By the 12000 tick the ad is back on icon_a, while macho keeps its own icon throughout.
        await(() -> shows(ad, "icon_a.png"));
        assertTrue(shows(macho, "icon_macho.png"));

        // Registers a package with a launcher activity, so a click on macho resolves to that app
        // instead of a store page.
        ComponentName installed = new ComponentName("com.example.samplemacho", "com.example.samplemacho.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = installed.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installed, filter);
        macho.performClick();
        assertEquals(installed, shadowOf(main).getNextStartedActivity().getComponent());
        screen.pause().stop().destroy();
        // After destroy, no what = 0 message is left on the handler to keep the rotation running.
        assertFalse("the rotation outlives the screen", main.handler.hasMessages(0));
    }

    @Test
    public void backShowsMoreAppsThenCancelStaysAndOkFinishes() throws Exception {
        MainActivity main = launch();
        // The exit grid is built from moreAppsList, so it must be filled before Back is pressed.
        await(() -> main.moreAppsList.size() == 3);
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        RecyclerView grid = exit.findViewById(R.id.rvExit);
        await(() -> grid.getChildCount() == 3 && shows(grid.getChildAt(1).findViewById(R.id.iv_exit), "icon_b.png"));
        assertEquals("Frames", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_exit)).getText().toString());
        grid.getChildAt(1).performClick();
        assertEquals("android.intent.action.VIEW " + STORE + "sampleframes", nextUrl(main));

        exit.findViewById(R.id.bt_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        // A second Back shows the same dialog object again; isShowing is checked on the instance
        // kept from the first press.
        main.onBackPressed();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.bt_ok).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineFetchesNothingAndSaysSo() throws Exception {
        TestSupport.offline();
        MainActivity main = launch();
        assertEquals("please enable internet for more cool apps..!", ShadowToast.getTextOfLatestToast());
        // The condition is never true; the call just lets 2000 ms pass so that any late fetch
        // would have landed.
        TestSupport.waitFor(() -> false, 2000);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvBanner)).getAdapter().getItemCount());
        main.findViewById(R.id.ivAd).performClick();
        assertEquals("please enable Internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        // Offline, Back shows no exit dialog and finishes the screen at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }
}
