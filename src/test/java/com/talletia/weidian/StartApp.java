/*
 * Runs the app's first screen under Robolectric to take a look at it. The backend is started,
 * SplashActivity goes through its whole setup and queued work is let run. The window on top is
 * then printed as text and drawn to target/start.png.
 */
package com.talletia.weidian;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talletia.weidian.activity.SplashActivity;
import com.talletia.weidian.server.Server;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the stand-in backend, then the launcher activity as the Android host starts it. mvn test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Server.start();
        Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTest.idle();
        Dialog d = AppTest.dialog();
        // A dialog counts only while it is showing; otherwise the activity's own window is the one
        // reported and drawn.
        View shown = d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getSimpleName() + (shown != a.getWindow().getDecorView() ? " (dialog)" : ""));
        System.out.print(AppTest.texts(shown));
        // createBitmap throws on a zero width or height, so the view must already have been laid
        // out by this point.
        Bitmap b = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
