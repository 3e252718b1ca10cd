/*
 * Starts the app through AppHarness and keeps one picture of its first screen; it asserts nothing,
 * so it passes whenever the start and the file write succeed.
 */
package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches TextStore under Robolectric, which plays the device, and writes
 * what the screen shows to target/screen.png. Run only when named: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    /**
     * The class's NATIVE graphics mode makes Robolectric draw real pixels, so the saved bitmap
     * shows the drawn screen.
     */
    @Test
    public void start() throws Exception
    {
        TextStore activity = AppHarness.start();
        // The path is resolved against the working directory, and the target folder must already
        // exist, or the FileOutputStream constructor throws.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Android ignores the quality value of 100 for PNG, because PNG is lossless.
            AppHarness.screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The main screen is in " + png);
    }
}
