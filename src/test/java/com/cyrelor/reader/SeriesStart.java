package com.cyrelor.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start, the host's part and no more: launches SeriesController in Robolectric on
 * the series document that -Dseries names, lets the main looper run and saves a screenshot of the
 * page as target/series.png. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeriesStart {

    @Test
    public void start() throws IOException {
        File document = new File(System.getProperty("series", "example/series.json"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesController.class)
                .setData(Uri.fromFile(document.getAbsoluteFile()));
        SeriesController activity = Robolectric.buildActivity(SeriesController.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View page = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(page.getWidth(), page.getHeight(),
                Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(screenshot));
        File file = new File("target/series.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the series page: " + file);
    }
}
