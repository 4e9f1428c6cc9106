/*
 * Boots the app the way a launcher would, through the package's launch intent, then pumps the main
 * looper for a fixed eight seconds, renders the decor view into a PNG and prints an indented
 * outline of what is visible. The wait passes a condition that never holds, so TestSupport.waitFor
 * always runs to its timeout. describe then walks the same root view recursively.
 */
package com.telrania.sunsetEditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test (surefire's default pattern leaves it out): Robolectric starts the
 * application and launches the manifest's launcher activity, lets the screen settle, writes the
 * window to target/start-screen.png and prints what it shows. Run: bash run.sh start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        // Returns null when the manifest declares no launcher activity, and the next line then
        // throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start, resume and becoming visible in one
        // call, so the view tree is laid out afterwards.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.waitFor(() -> false, 8000);
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + " in "
                + RuntimeEnvironment.getApplication().getClass().getSimpleName() + "; screen saved to " + png.getAbsolutePath());
        describe(root, "");
    }

    /**
     * Skips an invisible or gone view together with its whole subtree. A visible view is printed
     * only if it is a TextView or has an id, but its children are visited either way, two spaces
     * deeper.
     */
    private static void describe(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName throws when the id is not a resource, such as one made by
        // View.generateViewId.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView || !id.isEmpty()) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
