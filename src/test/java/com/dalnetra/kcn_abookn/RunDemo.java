/*
 * Starts the app the way a launcher does, with a back camera already granted and registered, and
 * follows at most one screen that the launcher starts. run builds the activity, idles so that
 * background work can post, and then prints the window's view tree and draws it to a PNG file.
 * dump walks the tree depth first and prints each visible view with its id, its text and its
 * bounds.
 */
package com.dalnetra.kcn_abookn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a unit test (the name matches none of Surefire's default test patterns, so `mvn test`
 * skips it). Starts the app the way a launcher would, under Robolectric, for a person to look at:
 *
 *   mvn -q test -Dtest=RunDemo
 *
 * prints the app's log and its screen as text, and writes target/run-demo.png. When the launcher
 * opens another screen at start (the login screen on a first run), that screen is shown instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunDemo {
    @Test
    public void run() throws Exception {
        // Sends the app's Log output to standard output, so it is printed together with the view
        // dump.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission and a back-facing camera with id 0 let camera code at start find a
        // device instead of failing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        // the MAIN/LAUNCHER activity of src/main/AndroidManifest.xml
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName returns Class<?>, so the cast to an Activity class is unchecked.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Only the first started activity is followed, and only one hop: if the second screen also
        // starts another one, that one is not shown.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Reassigned so that the printed header names the screen that is actually shown.
            launcher = screen;
            controller = Robolectric.buildActivity(screen, next).setup();
        }
        Activity activity = controller.get();
        // The condition never holds, so only the limit of 1000 ends this wait.
        Idle.until(() -> false, 1000); // let background threads (camera) post their results

        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + launcher.getName() + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
        dump(root, "");

        // The w360dp-h640dp-xhdpi qualifier sets the screen to 360x640 dp at 2x density, so the
        // window is at most 720x1280 px; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The runDemo.png system property overrides the output path, and the folder it names must
        // already exist or FileOutputStream throws.
        File png = new File(System.getProperty("runDemo.png", "target/run-demo.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
        // Runs the rest of the lifecycle, so the activity's pause, stop and destroy code also runs
        // and logs.
        controller.pause().stop().destroy();
    }

    /**
     * Bounds are printed as left and top inside the parent, plus the size, all in pixels; the
     * indent grows by two spaces for each level of depth.
     */
    private static void dump(View v, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // getResourceEntryName throws for an id that is not defined in resources, such as one made
        // with View.generateViewId.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
