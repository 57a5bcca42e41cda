package com.zalroria.earth.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalroria.earth.service.LiveWallpaperService;

/**
 * 工具类，打开系统的动态壁纸选择界面，并预选本应用的LiveWallpaperService
 */

public class WallpaperUtil {

    /**
     * The picker is started for a result with the given request code, so the activity's
     * onActivityResult can report the outcome.
     */
    public static void setLiveWallpaper(Context context, Activity activity, int requestCode) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, LiveWallpaperService.class));
        activity.startActivityForResult(intent, requestCode);
    }
}
