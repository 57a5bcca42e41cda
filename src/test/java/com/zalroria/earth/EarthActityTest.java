/*
 * Drives EarthActity in Robolectric against the in-process image server from WithServer and checks
 * the preview it composes, its sliders and buttons, and what it writes to preferences, the system
 * wallpaper and files. open() is the entry point for most tests: it starts the activity and runs
 * the main looper until the downloaded earth reaches the image view, so every later check sees a
 * composed preview. The pixel checks assume the 320x470 screen the assertions use, where a size of
 * 100 gives a 160 px disc. JointBitmapView.getEarth is also called directly to pin the sizing and
 * placement arithmetic without any network.
 */
package com.zalroria.earth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalroria.earth.ui.EarthActity;
import com.zalroria.earth.util.JointBitmapView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EarthActityTest extends WithServer {


    /** Opens the screen and waits for the downloaded preview. */
    private static EarthActity open() throws Exception {
        // setupActivity takes the activity through create, start and resume, but the preview is
        // not set yet at that point, so waitUntil keeps idling the main looper until the image
        // view has a drawable, or fails after 30 seconds.
        EarthActity activity = Robolectric.setupActivity(EarthActity.class);
        ImageView image = activity.findViewById(R.id.image);
        waitUntil(() -> image.getDrawable() != null);
        return activity;
    }

    private static Bitmap preview(EarthActity activity) {
        // Assumes the image view holds a BitmapDrawable; any other drawable makes the cast throw
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    @Test
    public void previewIsComposedWithTheSavedPlacement() throws Exception {
        // The preferences are written before setupActivity so that the screen reads them when it
        // is created, as the slider checks below confirm.
        prefs().edit().putInt("size", 100).putInt("zuoyou", 150).commit();
        EarthActity activity = open();
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.progress)).getProgress());
        assertEquals(150, ((SeekBar) activity.findViewById(R.id.zuoyou)).getProgress());
        Bitmap preview = preview(activity);
        assertEquals(320, preview.getWidth());
        // a 160 px disc moved 50 px right of centre
        assertNotEquals(Color.BLACK, preview.getPixel(210, 235));
        // With zuoyou 150 the disc centre is at 160 + 50 = 210, so the disc spans 130..289; x =
        // 100 lies inside a centred disc (80..239) but outside the shifted one, so black here
        // proves the shift.
        assertEquals(Color.BLACK, preview.getPixel(100, 235));
    }

    @Test
    public void failedDownloadShowsBlack() throws Exception {
        // With the server down the download fails, yet open() still returns because a preview is
        // set anyway, and the pixel that would lie in the disc's centre stays black.
        server.stop();
        Bitmap preview = preview(open());
        assertEquals(Color.BLACK, preview.getPixel(160, 235));
    }

    @Test
    public void eachSliderRecomposesThePreview() throws Exception {
        EarthActity activity = open();
        // All four bars are changed on the same activity, so each comparison is against the
        // preview left by the previous change.
        int[] bars = {R.id.progress, R.id.shangxia, R.id.zuoyou, R.id.xuanzhuan};
        for (int bar : bars) {
            Bitmap before = preview(activity);
            ((SeekBar) activity.findViewById(bar)).setProgress(bar == R.id.xuanzhuan ? 90 : 60);
            // sameAs compares size and pixels, not identity, so this fails if a slider change
            // leaves the preview's pixels as they were.
            assertFalse(before.sameAs(preview(activity)));
        }
    }

    @Test
    public void earthIsSizedAndPlacedByTheRules() {
        // A plain white source makes every drawn pixel white, so white against black marks exactly
        // where the disc lands.
        Bitmap white = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // 320x470 screen: side 320 * 100 * 0.005 = 160, centred at (80, 155)
        Bitmap centred = JointBitmapView.getEarth(RuntimeEnvironment.getApplication(), white, 100, 100, 100, 0);
        // (80, 155) is the top-left corner and (239, 314) = (80 + 159, 155 + 159) the bottom-right
        // one; the black pixels just outside both corners pin the side to exactly 160.
        assertEquals(Color.WHITE, centred.getPixel(80, 155));
        assertEquals(Color.WHITE, centred.getPixel(239, 314));
        assertEquals(Color.BLACK, centred.getPixel(79, 155));
        assertEquals(Color.BLACK, centred.getPixel(240, 314));
        // ten steps of 320 / 200 = 1 px left and of 470 / 200 = 2 px down
        Bitmap moved = JointBitmapView.getEarth(RuntimeEnvironment.getApplication(), white, 100, 110, 90, 0);
        // The corner moves from (80, 155) to (80 - 10, 155 + 20) = (70, 175); the black neighbours
        // to its left and above show that the shift is exact, not merely larger.
        assertEquals(Color.WHITE, moved.getPixel(70, 175));
        assertEquals(Color.BLACK, moved.getPixel(69, 175));
        assertEquals(Color.BLACK, moved.getPixel(70, 174));
    }

    @Test
    public void settingButtonSwapsTheGroups() throws Exception {
        EarthActity activity = open();
        ImageButton button = activity.findViewById(R.id.btn_setting);
        View settings = activity.findViewById(R.id.groupsetting);
        View wallpaper = activity.findViewById(R.id.groupwp);
        // Each click toggles: the first shows the settings group and swaps the icon to close, the
        // second restores the wallpaper group and the setting icon.
        button.performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(View.GONE, wallpaper.getVisibility());
        // getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from,
        // which tells which icon the button shows.
        assertEquals(R.drawable.close, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(View.GONE, settings.getVisibility());
        assertEquals(View.VISIBLE, wallpaper.getVisibility());
        assertEquals(R.drawable.setting, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void staticWallpaperIsTheComposedEarth() throws Exception {
        EarthActity activity = open();
        activity.findViewById(R.id.staticwp).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The shadow WallpaperManager keeps the bitmap passed for FLAG_SYSTEM, so it can be
        // compared with the preview pixel by pixel.
        Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(preview(activity).sameAs(set));
    }

    @Test
    public void savePlacementStoresItAndRewritesTheImage() throws Exception {
        EarthActity activity = open();
        ((SeekBar) activity.findViewById(R.id.progress)).setProgress(120);
        ((SeekBar) activity.findViewById(R.id.shangxia)).setProgress(90);
        ((SeekBar) activity.findViewById(R.id.zuoyou)).setProgress(80);
        ((SeekBar) activity.findViewById(R.id.xuanzhuan)).setProgress(30);
        // One click must both store the four slider values and rewrite earthimage.png, the file
        // that LiveWallpaperView.initView decodes.
        activity.findViewById(R.id.savesearthetting).performClick();
        assertEquals(120, prefs().getInt("size", 0));
        assertEquals(90, prefs().getInt("shangxia", 0));
        assertEquals(80, prefs().getInt("zuoyou", 0));
        assertEquals(30, prefs().getInt("xuanzhuan", 0));
        assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "earthimage.png").getPath());
        assertTrue(preview(activity).sameAs(saved));
    }

    @Test
    public void savePictureNeedsThePermission() throws Exception {
        EarthActity activity = open();
        // dir.list() returns null when the folder does not exist, so the first assertion on it
        // shows the click without permission created nothing.
        File dir = new File(Environment.getExternalStorageDirectory(), "Earth");
        activity.findViewById(R.id.savewp).performClick();
        // Without the permission the click only requests WRITE_EXTERNAL_STORAGE and writes
        // nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(dir.list());

        // After the grant a second click writes exactly one file, named after the package with
        // underscores and followed by digits, and the toast reports its absolute path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.savewp).performClick();
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("com_zalroria_earth\\d+\\.png"));
        assertEquals("保存成功" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(preview(activity).sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
    }
}
