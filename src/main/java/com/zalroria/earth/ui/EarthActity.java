/*
 * Lets the user place an earth image with four sliders. The result can become a static wallpaper
 * or a PNG file, and the slider values can be stored in the "earth" preferences that
 * LiveWallpaperService reads when it builds its engine. onCreate loads the saved values, then
 * downloads the image on a background thread and posts it back to the UI thread, which stores it
 * in bitmapwp and shows the composed preview. Every slider change and every button handler
 * recomposes from bitmapwp and the four static values through JointBitmapView.getEarth, so the
 * preview and the outputs use the same inputs. The public methods taking a View act as button
 * handlers.
 */
package com.zalroria.earth.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zalroria.earth.R;
import com.zalroria.earth.util.JointBitmapView;
import com.zalroria.earth.util.NetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EarthActity extends Activity {
    private static final String TAG = "EarthActity";
    /**
     * Holds the last composed result; each button handler overwrites it before using it.
     */
    private static Bitmap bitmapwp1 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    ImageButton btn_setting;
    LinearLayout groupsetting;
    LinearLayout groupwp;
    ImageView imageView;
    Button savewp;
    private SeekBar shangxiaBar;
    private SeekBar sizeBar;
    Button staticwp;
    private SeekBar xuanzhuanBar;
    private SeekBar zuoyouBar;
    /**
     * Created during construction on the UI thread, so runnables posted from the download thread
     * run there.
     */
    private Handler handler = new Handler();
    public static boolean wifi = false;
    public static boolean hd = false;
    public static Integer time;
    public static int size = 150;
    public static int shangxia = 100;
    public static int zuoyou = 100;
    public static int xuanzhuan = 0;
    /**
     * Starts as a 1x1 bitmap so a slider moved before the download finishes still has an image to
     * compose.
     */
    private static Bitmap bitmapwp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_earth);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.imageView = (ImageView) findViewById(R.id.image);
        this.staticwp = (Button) findViewById(R.id.staticwp);
        this.savewp = (Button) findViewById(R.id.savewp);
        this.groupsetting = (LinearLayout) findViewById(R.id.groupsetting);
        this.groupwp = (LinearLayout) findViewById(R.id.groupwp);
        this.btn_setting = (ImageButton) findViewById(R.id.btn_setting);
        this.sizeBar = (SeekBar) findViewById(R.id.progress);
        this.shangxiaBar = (SeekBar) findViewById(R.id.shangxia);
        this.zuoyouBar = (SeekBar) findViewById(R.id.zuoyou);
        this.xuanzhuanBar = (SeekBar) findViewById(R.id.xuanzhuan);
        // Uses the same file, keys and defaults as the wallpaper engine, so both start from size
        // 150, shangxia 100, zuoyou 100, xuanzhuan 0.
        SharedPreferences sp = getSharedPreferences("earth", MODE_PRIVATE);
        size = sp.getInt("size", 150);
        hd = sp.getBoolean("hd", false);
        wifi = sp.getBoolean("wifi", false);
        time = sp.getInt("time", 10);
        shangxia = sp.getInt("shangxia", 100);
        zuoyou = sp.getInt("zuoyou", 100);
        xuanzhuan = sp.getInt("xuanzhuan", 0);
        // The listeners are registered further down, so these setProgress calls do not trigger a
        // recompose.
        this.sizeBar.setProgress(size);
        this.shangxiaBar.setProgress(shangxia);
        this.zuoyouBar.setProgress(zuoyou);
        this.xuanzhuanBar.setProgress(xuanzhuan);
        // Below API 19 the save-to-file button is hidden.
        if (Build.VERSION.SDK_INT < 19) {
            this.savewp.setVisibility(View.GONE);
        }
        // Not cancelable by touches outside it; it stays up until the download thread posts its
        // result.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("提醒");
        pd.setMessage("正在加载数据,请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bit;
                try {
                    // Runs off the UI thread because Android rejects network access on the main
                    // thread.
                    bit = NetUtils.getBitmap(EarthActity.hd);
                    // A failed download returns null rather than throwing
                    if (!NetUtils.downloadOk(bit)) {
                        throw new IOException("下载失败");
                    }
                } catch (Exception e) {
                    // Fall back to a single black pixel when the download fails
                    bit = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    bit.eraseColor(Color.parseColor("#000000"));
                }
                final Bitmap bitmap = bit;
                // Views may only be touched on the UI thread, so the bitmap is handed over through
                // the handler, which also dismisses the dialog on both the success and fallback
                // paths.
                EarthActity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EarthActity.bitmapwp = bitmap;
                        EarthActity.this.imageView.setImageBitmap(JointBitmapView.getEarth(EarthActity.this, EarthActity.bitmapwp, EarthActity.size, EarthActity.shangxia, EarthActity.zuoyou, EarthActity.xuanzhuan));
                        pd.dismiss();
                    }
                });
            }
        }).start();
        this.sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider writes only its own field but recomposes with all four, so the
                // preview reflects the latest value of every slider.
                EarthActity.size = progress;
                EarthActity.this.imageView.setImageBitmap(JointBitmapView.getEarth(EarthActity.this, EarthActity.bitmapwp, EarthActity.size, EarthActity.shangxia, EarthActity.zuoyou, EarthActity.xuanzhuan));
                // The 0.005 scaling is only logged; for example, progress 150 logs 0.75, while
                // getEarth receives the raw 150.
                Log.d(EarthActity.TAG, "onProgressChanged:Value:" + (progress * 0.005d));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "开始滑动！");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "停止滑动！");
            }
        });
        this.shangxiaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same pattern as the size slider, for the shangxia value.
                EarthActity.shangxia = progress;
                EarthActity.this.imageView.setImageBitmap(JointBitmapView.getEarth(EarthActity.this, EarthActity.bitmapwp, EarthActity.size, EarthActity.shangxia, EarthActity.zuoyou, EarthActity.xuanzhuan));
                Log.d(EarthActity.TAG, "onProgressChanged:Value:" + (progress * 0.005d));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "开始滑动！");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "停止滑动！");
            }
        });
        this.zuoyouBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same pattern as the size slider, for the zuoyou value.
                EarthActity.zuoyou = progress;
                EarthActity.this.imageView.setImageBitmap(JointBitmapView.getEarth(EarthActity.this, EarthActity.bitmapwp, EarthActity.size, EarthActity.shangxia, EarthActity.zuoyou, EarthActity.xuanzhuan));
                Log.d(EarthActity.TAG, "onProgressChanged:Value:" + (progress * 0.005d));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "开始滑动！");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "停止滑动！");
            }
        });
        this.xuanzhuanBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same pattern as the size slider, for the xuanzhuan value.
                EarthActity.xuanzhuan = progress;
                EarthActity.this.imageView.setImageBitmap(JointBitmapView.getEarth(EarthActity.this, EarthActity.bitmapwp, EarthActity.size, EarthActity.shangxia, EarthActity.zuoyou, EarthActity.xuanzhuan));
                Log.d(EarthActity.TAG, "onProgressChanged:Value:" + (progress * 0.005d));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "开始滑动！");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "停止滑动！");
            }
        });
    }

    /**
     * Composes the current settings and sets them as the static system wallpaper. An IOException
     * is printed and the user is told it failed.
     */
    public void setEarth(View view) {
        // Recomposes from the current fields instead of reusing the preview, so the wallpaper
        // matches the sliders at the moment of the click.
        bitmapwp1 = JointBitmapView.getEarth(this, bitmapwp, size, shangxia, zuoyou, xuanzhuan);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            wallpaperManager.setBitmap(bitmapwp1);
            Toast.makeText(this, "设置成功", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "设置失败", Toast.LENGTH_LONG).show();
        }
    }

    public void setSaveearthsetting(View view) {
        SharedPreferences sp = getSharedPreferences("earth", MODE_PRIVATE);
        // Only the four slider values are written; hd, wifi and time keep whatever is already
        // stored. commit() writes synchronously, so the values are on disk before the toast
        // appears.
        sp.edit().putInt("size", size).putInt("shangxia", shangxia).putInt("zuoyou", zuoyou).putInt("xuanzhuan", xuanzhuan).commit();
        bitmapwp1 = JointBitmapView.getEarth(this, bitmapwp, size, shangxia, zuoyou, xuanzhuan);
        NetUtils.saveFile(this, bitmapwp1);
        // The message depends on the clicked view: the savesetting id asks the user to set the
        // live wallpaper again, because the engine reads these preferences only when it is
        // constructed.
        Toast.makeText(this, view.getId() == R.id.savesetting ? "保存设置成功，请重新设置动态壁纸" : "设置已保存", Toast.LENGTH_SHORT).show();
    }

    public void setsetting(View view) {
        // Exactly one of the settings and wallpaper groups is shown at a time.
        // The button icon switches between close and setting to match.
        if (this.groupsetting.getVisibility() == View.GONE) {
            // The icon is chosen from the state before the toggle: opening settings shows close,
            // and closing them shows setting.
            this.btn_setting.setImageDrawable(getResources().getDrawable(R.drawable.close));
            this.groupsetting.setVisibility(View.VISIBLE);
            this.groupwp.setVisibility(View.GONE);
        } else {
            this.btn_setting.setImageDrawable(getResources().getDrawable(R.drawable.setting));
            this.groupsetting.setVisibility(View.GONE);
            this.groupwp.setVisibility(View.VISIBLE);
        }
    }

    public void saveEarth(View view) {
        // Composed first, so bitmapwp1 holds the current image even when the permission check
        // below returns early.
        bitmapwp1 = JointBitmapView.getEarth(this, bitmapwp, size, shangxia, zuoyou, xuanzhuan);
        // Without the permission this call saves nothing. On API 23+ it requests the
        // permission and returns; on older versions it returns silently.
        int perm = checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (perm != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                return;
            }
            return;
        }
        // The Earth folder sits at the top of external storage, not in an app-private directory.
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Earth");
        // mkdir creates only the last level. If the folder still does not exist, opening the
        // stream below throws and the save fails.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Example: a package named a.b saving at 1000 ms gives "a_b1000.png"; the timestamp keeps
        // successive saves from overwriting each other.
        String fileName = getPackageName().replace(".", "_") + System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 has no effect for PNG, which is lossless.
            bitmapwp1.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(this, "保存成功" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
        } catch (IOException e2) {
            e2.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
        }
        // Runs after either outcome, so the path is logged whether or not the write succeeded.
        Log.d(TAG, "saveEarth: 相对路径" + file.getAbsolutePath());
    }
}
