package com.zalroria.earth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalroria.earth.util.JointBitmapView;
import com.zalroria.earth.util.NetUtils;

/**
 * 动态壁纸的视图，把earthimage.png绘制到壁纸的Surface上，需要时下载新的地球图像
 */
public class LiveWallpaperView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "LiveWallpaperView";
    private Context context;
    private SurfaceHolder surfaceHolder;
    /**
     * The image that is drawn. It is null until earthimage.png exists, and the surface is then
     * drawn black.
     */
    private Bitmap bitmap;

    public LiveWallpaperView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Takes the wallpaper's holder and loads the image that MainActivity or EarthActity last saved.
     */
    public void initView(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        this.bitmap = BitmapFactory.decodeFile(this.context.getFilesDir() + "/" + "earthimage.png");
    }

    /**
     * Downloads only when update is set and, with WiFi-only on, while the active network is WiFi.
     * The new image is composed and saved off the main thread, then drawn through the handler. A
     * failed download keeps the old image.
     */
    public void loadNextWallpaperBitmap(boolean update, final Handler handler, boolean wifi, final int size, final int shangxia, final int zuoyou, final int xuanzhuan, final boolean hd) {
        if (!update) {
            return;
        }
        if (wifi) {
            NetworkInfo info = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                Log.d(TAG, "loadNextWallpaperBitmap: 不是WiFi，不更新");
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = NetUtils.getBitmap(hd);
                if (!NetUtils.downloadOk(bmp)) {
                    Log.d(TAG, "loadNextWallpaperBitmap: 下载失败");
                    return;
                }
                final Bitmap earth = JointBitmapView.getEarth(LiveWallpaperView.this.context, bmp, size, shangxia, zuoyou, xuanzhuan);
                NetUtils.saveFile(LiveWallpaperView.this.context, earth);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LiveWallpaperView.this.bitmap = earth;
                        surfaceChanged(LiveWallpaperView.this.surfaceHolder, -1, earth.getWidth(), earth.getHeight());
                    }
                });
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Draws the current image on black. Before the surface exists lockCanvas returns null, and
     * nothing is drawn.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0, 0, null);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
