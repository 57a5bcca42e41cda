/*
 * Launches MainActivity as the launcher would, waits for its first download to close the progress
 * dialog, then shows a live wallpaper engine and waits until it replaces the view's bitmap, and
 * finally writes a screenshot of the main screen and a copy of earthimage.png under target/. The
 * waits are chained: the engine starts after MainActivity has saved the file, so the view first
 * decodes that file, and only the engine's own download changes the field.
 */
package com.zalroria.earth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.zalroria.earth.service.LiveWallpaperService;
import com.zalroria.earth.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (mvn -B test -Dtest=StartApp): runs the app in Robolectric with the image server
 * stand-in, as the launcher and the system would, and writes what it shows under target/.
 */
public class StartApp extends WithServer {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // buildActivity with the launcher intent followed by setup runs the lifecycle up to
        // resume, as a launch from the home screen would.
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        File image = new File(main.getFilesDir(), "earthimage.png");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        Object view = ReflectionHelpers.getField(engine, "liveWallpaperView");
        // The view starts with the image MainActivity saved, so the wait is for a different
        // object, which only the engine's own download supplies.
        Object saved = ReflectionHelpers.getField(view, "bitmap");
        waitUntil(() -> ReflectionHelpers.getField(view, "bitmap") != saved);

        View screen = main.getWindow().getDecorView();
        // setup has already measured and laid out the decor view, so its width and height give the
        // screenshot size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // REPLACE_EXISTING lets each run overwrite the copy left by the previous one.
        Files.copy(image.toPath(), new File("target/earthimage.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("Main screen: " + new File("target/main-screen.png").getAbsolutePath());
        System.out.println("Composed earth, as the live wallpaper saved and draws it: " + new File("target/earthimage.png").getAbsolutePath());
    }
}
