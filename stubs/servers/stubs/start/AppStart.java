/*
 * The start: runs the app in its host, Robolectric, as a person launching it would. It starts the
 * server replacements, opens the manifest's launcher activity, answers the permission prompts with
 * Allow, runs the main looper until the splash hands over, prints the activity now in front and
 * saves a PNG of its screen under target/. Run it with the README's start command.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.web.Servers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity front = launch();
        runLooperFor(4000);
        System.out.println("In front: " + front.getClass().getName());
        System.out.println("Screen: " + savePng(front, "target/start-" + front.getClass().getSimpleName() + ".png"));
    }

    /** Opens the launcher activity, grants what it asks for and returns the activity it hands over to. */
    public static Activity launch() throws IOException {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Activity> splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup();
        ShadowActivity shadow = shadowOf(splash.get());
        for (int code = 1; code <= 2; code++) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null || request.requestCode != code) {
                continue;
            }
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.get().onRequestPermissionsResult(code, request.requestedPermissions, granted);
        }
        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        while ((next == null || next.getComponent() == null) && System.currentTimeMillis() < end) {
            runLooperFor(100);
            next = shadow.getNextStartedActivity(); // the permission prompts come first
        }
        if (next == null || next.getComponent() == null) {
            throw new IllegalStateException("the splash screen did not hand over");
        }
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    /** Runs the main looper, with its background tasks and its clock, for that long. */
    public static void runLooperFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File savePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
