/*
 * Drives the whole app against an external server and reports what the home screen shows. startApp
 * launches MainActivity. The loop then moves the main looper forward in real time until the loader
 * has stayed hidden for a while. After that, the title, each row and the tags are read from the
 * laid-out views. The screenshot is drawn from the decor view into an ARGB bitmap the size of the
 * window.
 */
package com.zenberen.mobomarketplus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import java.io.FileOutputStream;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's Android host (not part of the plain test run): starts MainActivity from the
 * manifest's launcher intent, waits for the refresh from the server, then prints the home screen
 * and writes a picture of it to target/home.png. Run with stubs/server.py listening.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    @Test
    public void start() throws Exception {
        MainActivity activity = Backend.startApp();
        View loading = activity.findViewById(R.id.loading);
        // Waits for the refresh to hide the loader, then a little more for the pictures.
        for (int i = 0, shown = 0; i < 150 && shown < 20; i++) {
            if (i > 10 && loading.getVisibility() != View.VISIBLE) shown++;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // rows measures and lays out the decor view first, so the ListView has child views to
        // read.
        ListView list = HomeTest.rows(activity);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row that holds a slider is printed by its kind only.
            SliderLayout slider = (SliderLayout) row.findViewById(R.id.slider);
            if (slider != null) {
                System.out.println("Row " + i + ": slider");
                continue;
            }
            StringBuilder tiles = new StringBuilder();
            GridView grid = (GridView) row.findViewById(R.id.lv_horizontal);
            // A row without a grid prints no tiles. Each tile adds its name in brackets, so a row
            // reads for example "Row 1: G1 [A1] [A2]".
            for (int j = 0; grid != null && j < grid.getChildCount(); j++) {
                tiles.append(" [").append(((TextView) grid.getChildAt(j).findViewById(R.id.name)).getText()).append("]");
            }
            TextView name = (TextView) row.findViewById(R.id.name);
            // A row with no name view is printed as "empty".
            System.out.println("Row " + i + ": " + (name == null ? "empty" : name.getText() + tiles.toString()));
        }
        System.out.println("Tags: " + java.util.Arrays.toString(
                ((TagGroup) activity.findViewById(R.id.tag_group)).getTags()));

        View screen = activity.getWindow().getDecorView();
        // Depends on the window having been laid out, because createBitmap throws for a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // The quality value does not affect PNG output, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/home.png");
    }
}
