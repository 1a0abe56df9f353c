/*
 * Runs the app under Robolectric with native graphics on a 360x640dp xhdpi screen. It starts
 * TestBackend, creates MainActivity and waits until the trade list has rows. It then lays out and
 * draws the whole window into a bitmap, which it saves as a PNG.
 */
package com.melvevo.pokefind;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvevo.pokefind.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the backend stand-in, launches the manifest's launcher
 * activity and writes a picture of the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition holds once the pager has an adapter and the first RecyclerView that
        // TestBackend.find finds under it has at least one item.
        TestBackend.waitFor(() -> {
            ViewPager pager = activity.findViewById(R.id.pager);
            RecyclerView list = pager.getAdapter() == null ? null : (RecyclerView) TestBackend.find(pager, RecyclerView.class);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        View decor = activity.getWindow().getDecorView();
        // 720 by 1280 px is the configured 360 by 640 dp at xhdpi's factor of 2, and the decor
        // view is measured and laid out to exactly that size before drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so the run fails if it is
        // missing.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to target/home.png");
    }
}
