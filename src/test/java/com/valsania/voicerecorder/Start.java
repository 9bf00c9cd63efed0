/*
 * Renders the app's launcher screen to a PNG in a single test. Native graphics mode makes drawing
 * produce real pixels. The launcher activity is found through the package manager from the
 * manifest, so no activity class is named in the code.
 */
package com.valsania.voicerecorder;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, run by the README's start command: takes the launcher activity from the manifest,
 * brings it to resumed in Robolectric and saves its window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app; get(0) takes the first match and throws if no
        // launcher activity is declared.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // The class is loaded by the name the manifest gives, then narrowed to Activity so
        // Robolectric can build it.
        Class<?> activityClass = Class.forName(info.activityInfo.name);
        View window = Robolectric.buildActivity(activityClass.asSubclass(android.app.Activity.class))
                .setup().get().getWindow().getDecorView();
        // The bitmap uses the laid-out decor size; a zero width or height after setup would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the main screen to target/start.png");
    }
}
