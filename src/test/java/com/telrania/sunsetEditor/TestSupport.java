/*
 * Static helpers shared by the Robolectric tests, all acting on the current test application, so
 * they only work once it exists. waitFor advances Robolectric's paused main looper in small steps
 * while giving background threads real time to post back. The other helpers reshape shadowed
 * system services, write a test image into the cache directory, or build MotionEvents and dispatch
 * them straight to a view rather than through the window.
 */
package com.telrania.sunsetEditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: waiting for the backend, going offline, making pictures and touches.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper, with short real pauses for background threads (Parse, Volley, Picasso,
     * AsyncTask), until the condition holds or the time is up. The looper's clock creeps 10 ms a
     * round, so posted delays such as Picasso's 200 ms batches come due; the condition is checked
     * before the clock moves, so the clock shows when it came true.
     */
    static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline is in real time, not looper time. Each round moves the looper 10 ms and
        // also sleeps 20 ms, so an 8000 ms timeout allows at most about 400 rounds, which is about
        // 4 s of looper time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs what is already due without moving the clock, so results posted by background
            // threads since the last round are handled first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked only after both condition checks, so a zero timeout still gets one full
            // round.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Real pause so background threads can work; the looper clock does not move during it.
            Thread.sleep(20);
        }
    }

    /**
     * The app targets SDK 28, whose legacy storage lets it name the file (_data) in a MediaStore
     * row; Robolectric's FakeMediaProvider models scoped storage and refuses that. Without a
     * provider the resolver records the row. Call after the test's application is up.
     */
    static void legacyMediaStore() {
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what ConnectivityManager.getActiveNetworkInfo reports when
        // there is no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Writes a PNG of the given size: a plain ground with a filled rectangle of another colour in
     * its middle third.
     */
    static File picture(String name, int width, int height, int ground, int shape) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ground);
        Paint paint = new Paint();
        paint.setColor(shape);
        // Float division keeps the thirds exact: for 100 by 60 the shape spans x 33.3 to 66.7 and
        // y 20 to 40.
        canvas.drawRect(width / 3f, height / 3f, width * 2 / 3f, height * 2 / 3f, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Dispatches one finger's gesture to the view: down at the first point, moves through the
     * middle ones, up at the last. Points are x, y pairs in the view's coordinates.
     */
    static void drag(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        // Index of the last x, y pair. 8 values give pairs 0 to 3, so down, move, move, up, and 4
        // values give a tap. 2 values send only a down with no up, an odd trailing value is
        // ignored, and no values send nothing.
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time and comes 10 ms after the one before. Each is
            // recycled right after dispatch, so the view must not keep it.
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action, xy[2 * i], xy[2 * i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Two fingers at x0 and x0 + 100 on line y spread to twice their distance. */
    static void pinch(View view, float x0, float y) {
        // Finger 0 goes down and finger 1 joins 100 px to its right. Both then move 50 px outwards
        // to 200 px apart around the same midpoint, and finger 1 and finger 0 lift in turn.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y));
        // The pointer index, 1, is packed into the action's index bits to say which finger
        // changed.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x0, y, x0 + 100, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0 - 50, y, x0 + 150, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x0 - 50, y, x0 + 150, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x0 - 50, y));
    }

    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are both 0, unlike in drag, and the pointers get ids 0 to n-1 with
        // x and y precision 1 and every other field zero. pinch never recycles these events.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
