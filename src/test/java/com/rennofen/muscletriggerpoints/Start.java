/*
 * Takes screenshots of the main screen after Host.start, once in the default phone configuration
 * and once with the tablet qualifiers, using native graphics so drawing produces real pixels.
 */
package com.rennofen.muscletriggerpoints;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: `mvn test -Dtest=Start` launches the app as a user would and writes what the main
 * screen shows to target/phone.png and target/tablet.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void phone() throws Exception {
        screenshot("target/phone.png");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tablet() throws Exception {
        screenshot("target/tablet.png");
    }

    static void screenshot(String file) throws Exception {
        // The decor view covers the whole window, and a bitmap of its laid-out size receives its
        // drawing. PNG ignores the quality value of 100, and the relative path is resolved against
        // the working directory.
        View window = Host.start().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
