/*
 * Launches whichever activity the package's launch intent names and lets it run for a short while.
 * It then draws the window's decor view into a bitmap and writes it as a PNG under target.
 * Host.ServiceHost answers the screen's startService and bindService calls, so its services come
 * up in the same process.
 */
package com.gardator.kicauperkututmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, on the host (Robolectric), and saves its first screen
 * to target/start-screen.png. Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ServiceHost.class, qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component, so the manifest decides which screen
        // starts; asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through creation to a resumed, visible state before any
        // waiting starts.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Let the posted work, the services' threads and the timers run for a few seconds.
        for (int i = 0; i < 30; i++) {
            // idleFor moves the main looper's clock on by 100 ms and runs the posts that fall due,
            // while the sleep gives real threads time: 30 rounds give 3 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View decor = activity.getWindow().getDecorView();
        // The size comes from the decor view's layout under the 360x640 dp qualifiers;
        // createBitmap throws if a side is still zero.
        Bitmap bitmap = Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", "start-screen.png");
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("First screen of " + type.getName() + ": " + out.getAbsolutePath());
    }
}
