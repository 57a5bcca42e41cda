/*
 * Checks the live wallpaper path from the service's engine down to LiveWallpaperView: on WiFi a
 * visible engine downloads, composes and saves a new earth and hands it to the view, and with
 * WiFi-only set, a mobile network leaves both the view and the file untouched. Before each test
 * the WiFi-only flag, size 100 and the service's static update flag are set; showOn then fakes the
 * active network and the engine's visibility.
 */
package com.zalroria.earth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.wallpaper.WallpaperService;

import com.zalroria.earth.service.LiveWallpaperService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class LiveWallpaperServiceTest extends WithServer {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the path LiveWallpaperView.initView decodes, so it is where a composed earth must
     * end up.
     */
    private final File image = new File(context.getFilesDir(), "earthimage.png");

    @Before
    public void wifiOnlyAtSize100() {
        prefs().edit().putBoolean("wifi", true).putInt("size", 100).commit();
        // update is a static field, so its value would carry over between tests in the same JVM
        // unless set here.
        LiveWallpaperService.update = true;
    }

    /** Sets the active network and shows a new engine of the service, as the system would. */
    private WallpaperService.Engine showOn(int network) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        // mReportedVisible is set by reflection because no window attaches the engine here; the
        // engine is then told it is visible, as the system would be after attaching.
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        return engine;
    }

    @Test
    public void visibleEngineDownloadsComposesAndDrawsTheNewEarth() throws Exception {
        Object view = ReflectionHelpers.getField(showOn(ConnectivityManager.TYPE_WIFI), "liveWallpaperView");
        // Waits for the handler post in loadNextWallpaperBitmap that replaces the view's bitmap
        // with the composed earth.
        waitUntil(() -> ReflectionHelpers.getField(view, "bitmap") != null);
        Bitmap earth = BitmapFactory.decodeFile(image.getPath());
        assertEquals(470, earth.getHeight());
        // the saved size 100 gives a 160 px disc in the middle
        assertNotEquals(Color.BLACK, earth.getPixel(160, 235));
        // x = 60 is 100 px left of the centre column 160, outside the disc that spans 80..239.
        assertEquals(Color.BLACK, earth.getPixel(60, 235));
    }

    @Test
    public void wifiOnlyDownloadsNothingOnMobile() throws Exception {
        Object view = ReflectionHelpers.getField(showOn(ConnectivityManager.TYPE_MOBILE), "liveWallpaperView");
        // There is no event to wait for, so the main looper is idled for three seconds to give any
        // download time to land.
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ReflectionHelpers.getField(view, "bitmap"));
        // File.length() is 0 for a missing file, so this passes only if nothing was saved.
        assertEquals(0, image.length());
    }
}
