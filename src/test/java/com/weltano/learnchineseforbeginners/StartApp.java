/*
 * Draws the launcher and then the topics screen with native graphics and writes each one as a PNG,
 * so the app can be seen running without a device. Main is set up first, its start click queues an
 * intent, and Topics is built from that intent; the main looper is idled so that posted work shows
 * in the second picture.
 */
package com.weltano.learnchineseforbeginners;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app on its host (Robolectric) from the launcher Main, as the README says:
 * saves target/main.png, taps start and saves target/topics.png. Not part of the test suite
 * (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        save(main, "target/main.png");
        main.findViewById(R.id.start).performClick();
        Activity topics = Robolectric.buildActivity(Topics.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        save(topics, "target/topics.png");
    }

    private static void save(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a view that has not been measured
        // gives size 0 and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
