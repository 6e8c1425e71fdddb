/*
 * Renders the real home screen once and reports on it. AsyncTask work is held on a paused executor
 * while the activity is set up, then run in one go against a time server on loopback. Only after
 * the main looper has taken the results are the visible labels printed and the decor view drawn
 * into a 1280 by 720 PNG. Nothing is asserted; the output is for reading.
 */
package com.renlano.dragontrader;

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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the real home screen with the manifest's DragonTraderApp, prints the labels
 * it shows and saves a screenshot to target/home_screen.png. The network time comes from a time
 * server on loopback, so the run reaches nothing outside.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Every AsyncTask started from here on queues on background instead of running, so it
        // cannot race setup and runs only when runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        LoopbackTimeServer timeServer = new LoopbackTimeServer(System.currentTimeMillis());
        // The preferences are pointed at the loopback server before the activity is built, so
        // whatever it starts reads that address.
        timeServer.pointPreferences(RuntimeEnvironment.getApplication());
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        background.runAll();
        // The server is closed only after runAll has used it; idling the main looper afterwards
        // delivers the results to the screen.
        timeServer.close();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Home screen of " + activity.getApplication().getClass().getSimpleName() + ":");
        printLabels(root);

        // Exact measure specs force the 1280 by 720 size whatever the views request, and layout
        // must follow measure before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path resolves against the run's working directory, whose target directory must
        // already exist for the stream to open.
        File file = new File("target/home_screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printLabels(View view) {
        // A view that is not VISIBLE prunes its whole subtree, so labels inside a hidden container
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped; buttons are printed too, being TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printLabels(group.getChildAt(i));
        }
    }
}
