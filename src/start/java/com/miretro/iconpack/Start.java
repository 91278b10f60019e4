/*
 * main runs a JUnit request for the single launch test of the nested Robolectric class, and turns
 * the test's outcome into the process exit code. The PNG path reaches the test through the
 * start.png system property, which is read back with the same default.
 */
package com.miretro.iconpack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as a launcher would: Robolectric stands for Android here. It launches
 * the manifest's launcher activity, draws its window into the PNG named by the first argument and
 * prints the texts shown on it. Nothing more: the host's part only.
 */
public final class Start {
    public static void main(String[] args) {
        // Robolectric loads the host class anew, so the file name goes by a system property.
        System.setProperty("start.png", args.length > 0 ? args[0] : "home.png");
        // Request.method runs launch alone, so the runner first builds the Robolectric environment
        // declared on Host and then calls the test body.
        Result result = new JUnitCore().run(Request.method(Host.class, "launch"));
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // Failure traces are printed first, then exit status 0 for a passing test and 1 otherwise,
        // so a calling script can tell whether the screen was drawn.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes draw produce real pixels, and the qualifiers fix a 411 by 914 dp
     * screen at xxhdpi, which sets the display metrics used for the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h914dp-xxhdpi")
    public static final class Host {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launch intent's component names the activity the manifest marks as launcher; it
            // is loaded by name and asSubclass fails unless it is an Activity.
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, so its views exist before
            // they are measured.
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            View window = activity.getWindow().getDecorView();
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            // The window is not attached to a real screen here, so measure and layout are run by
            // hand at the full display size before drawing.
            window.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, display.widthPixels, display.heightPixels);
            Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            String png = System.getProperty("start.png", "home.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // Quality 100 has no effect on PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(screen.getSimpleName() + " drawn to " + png + "; texts shown:");
            print(window);
        }

        private static void print(View view) {
            // Hidden views are skipped together with all their children, and empty TextViews print
            // nothing; the walk is depth-first in child order.
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
