/*
 * A Robolectric test used as a launcher. It starts the stub server on port 0, then starts the
 * activity named by the activity property, or HomeFragmentActivity. It then polls in short
 * app-clock rounds, printing the texts of each new top activity. Once the top activity has stayed
 * the same for three seconds of wall time, or after 300 rounds, it prints the reached list and the
 * final screen and renders that screen to target/screen.png with native graphics.
 */
package com.ralrolio.lcgj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralrolio.lcgj.view.HomeFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (README): the server stand-in on a loopback port, then the app in Robolectric from the
 * launcher activity or from -Dactivity=...; prints each screen reached with its visible texts and writes a PNG
 * of the last one to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        app.startServer(0);
        try {
            String name = System.getProperty("activity");
            // A missing or empty value, or one starting with $, means the default; any other name
            // must be an Activity subclass, or asSubclass throws ClassCastException.
            Class<? extends Activity> first = name == null || name.isEmpty() || name.startsWith("$")
                    ? HomeFragmentActivity.class : Class.forName(name).asSubclass(Activity.class);
            app.start(first);
            Activity shown = null;
            // settled: the same screen for 3 s of real time (the ui start's logo runs on a real Timer)
            long changed = System.currentTimeMillis();
            // run(100) is two steps, about 200 ms of app clock, so 300 rounds bound the loop even
            // if the screen keeps changing.
            for (int i = 0; i < 300 && System.currentTimeMillis() - changed < 3000; i++) {
                app.run(100);
                Activity top = app.top();
                if (top != shown) {
                    shown = top;
                    changed = System.currentTimeMillis();
                    if (top != null) {
                        print(top);
                    }
                }
            }
            System.out.println("screens reached: " + app.reached);
            if (shown != null) {
                print(shown);
                png(shown.getWindow().getDecorView(), new File("target/screen.png"));
            }
        } finally {
            app.stop();
        }
    }

    private static void print(Activity activity) {
        List<String> texts = AppDriver.texts(activity);
        System.out.println("== " + activity.getClass().getName() + ": " + texts);
    }

    private static void png(View view, File file) throws Exception {
        // Width and height are at least 1 because createBitmap rejects zero sizes, as for a view
        // that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the last screen: " + file.getPath());
    }
}
