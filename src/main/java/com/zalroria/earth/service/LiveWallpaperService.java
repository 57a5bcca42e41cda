/*
 * Runs a wallpaper engine that repaints a LiveWallpaperView every REFLESH_GAP_TIME milliseconds
 * while it is visible, and asks the view to fetch a fresh image only when the shared update flag
 * is set. The engine constructor copies the "earth" preferences into static fields, and drawView
 * passes them on each repaint. After each fetch request, drawView clears the flag. A background
 * thread then sleeps DOWNLOAD_TIME and sets the flag again on the handler's thread, so fetches are
 * spaced by that interval while repaints continue. Surface and visibility callbacks start or
 * cancel the repeating post.
 */
package com.zalroria.earth.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zalroria.earth.view.LiveWallpaperView;

public class LiveWallpaperService extends WallpaperService {
    private static final long REFLESH_GAP_TIME = 5000;
    private static final String TAG = "LiveWallpaperService";
    /**
     * Static, so values stored by the constructor are read by every drawView call; the last engine
     * created overwrites them.
     */
    private static boolean hd;
    private static LiveWallpaperEngine liveWallpaperEngine;
    private static boolean wifi;
    public static int size = 150;
    public static int shangxia = 100;
    public static int zuoyou = 100;
    public static int xuanzhuan = 0;
    /**
     * Starts true so the first visible repaint requests a download; drawView sets it false and
     * startSleep later sets it back.
     */
    public static boolean update = true;
    /**
     * The constructor replaces this with the "time" preference, in minutes, times 60000; the
     * default of 10 gives the same 600000 ms.
     */
    private static long DOWNLOAD_TIME = 600000;
    private Context context;

    @Override // android.service.wallpaper.WallpaperService
    public WallpaperService.Engine onCreateEngine() {
        this.context = this;
        liveWallpaperEngine = new LiveWallpaperEngine();
        return liveWallpaperEngine;
    }

    private class LiveWallpaperEngine extends WallpaperService.Engine {
        private Handler handler;
        private LiveWallpaperView liveWallpaperView;
        private final SurfaceHolder surfaceHolder;
        private Runnable viewRunnable;

        // Waits the given time on a background thread, then flags the next draw to download again
        private void startSleep(final long time) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                    }
                    // Posting makes the flag change on the handler's thread, where drawView reads
                    // it; an interrupted sleep is swallowed and only shortens the wait.
                    LiveWallpaperEngine.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LiveWallpaperService.update = true;
                        }
                    });
                }
            }).start();
        }

        public LiveWallpaperEngine() {
            super();
            SharedPreferences sp = LiveWallpaperService.this.getSharedPreferences("earth", MODE_PRIVATE);
            Log.d(LiveWallpaperService.TAG, "LiveWallpaperEngine: 正在更新设置");
            LiveWallpaperService.size = sp.getInt("size", 150);
            LiveWallpaperService.shangxia = sp.getInt("shangxia", 100);
            LiveWallpaperService.zuoyou = sp.getInt("zuoyou", 100);
            LiveWallpaperService.xuanzhuan = sp.getInt("xuanzhuan", 0);
            LiveWallpaperService.wifi = sp.getBoolean("wifi", false);
            LiveWallpaperService.hd = sp.getBoolean("hd", false);
            LiveWallpaperService.DOWNLOAD_TIME = 60000L * sp.getInt("time", 10);
            this.surfaceHolder = getSurfaceHolder();
            // Bound to the looper of the thread that builds the engine; every repaint and the flag
            // reset run on that thread.
            this.handler = new Handler();
            initRunnable();
            // Posted rather than called, so the first drawView runs only after the constructor
            // returns and liveWallpaperView has been assigned below.
            this.handler.post(this.viewRunnable);
            this.liveWallpaperView = new LiveWallpaperView(LiveWallpaperService.this.getBaseContext());
            // On API levels below 15, offset notifications stay off and initView is never called.
            if (Build.VERSION.SDK_INT >= 15) {
                setOffsetNotificationsEnabled(true);
                this.liveWallpaperView.initView(this.surfaceHolder);
            }
        }

        private void initRunnable() {
            this.viewRunnable = new Runnable() {
                @Override
                public void run() {
                    LiveWallpaperEngine.this.drawView();
                }
            };
        }

        private void drawView() {
            if (this.liveWallpaperView != null) {
                // Dropping any pending post first keeps at most one repaint queued, even when
                // surface callbacks call drawView between scheduled runs.
                this.handler.removeCallbacks(this.viewRunnable);
                this.liveWallpaperView.surfaceChanged(this.surfaceHolder, -1, this.liveWallpaperView.getWidth(), this.liveWallpaperView.getHeight());
                // When hidden, no new post is made, so the cycle stops until onVisibilityChanged
                // posts again.
                if (super.isVisible()) {
                    this.handler.postDelayed(this.viewRunnable, REFLESH_GAP_TIME);
                    this.liveWallpaperView.loadNextWallpaperBitmap(LiveWallpaperService.update, this.handler, LiveWallpaperService.wifi, LiveWallpaperService.size, LiveWallpaperService.shangxia, LiveWallpaperService.zuoyou, LiveWallpaperService.xuanzhuan, LiveWallpaperService.hd);
                    if (LiveWallpaperService.update) {
                        Log.d(LiveWallpaperService.TAG, "drawView: 正在更新。。。--------------------");
                        LiveWallpaperService.update = false;
                        // Example: with "time" at 10, the next download is requested on the first
                        // visible repaint at least 600000 ms from now.
                        startSleep(LiveWallpaperService.DOWNLOAD_TIME);
                    }
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            drawView();
            if (this.liveWallpaperView != null) {
                this.liveWallpaperView.surfaceCreated(holder);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawView();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (this.handler != null) {
                Log.d(LiveWallpaperService.TAG, "onVisibilityChanged:离开或进入桌面，更新时长为" + LiveWallpaperService.DOWNLOAD_TIME);
                if (visible) {
                    // drawView reschedules itself, so this one post restarts the 5000 ms cycle.
                    this.handler.post(this.viewRunnable);
                } else {
                    this.handler.removeCallbacks(this.viewRunnable);
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (this.handler != null) {
                // Cancels queued repaints before the view gives up the surface.
                this.handler.removeCallbacks(this.viewRunnable);
            }
            if (this.liveWallpaperView != null) {
                this.liveWallpaperView.surfaceDestroyed(holder);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (this.handler != null) {
                this.handler.removeCallbacks(this.viewRunnable);
            }
        }
    }
}
