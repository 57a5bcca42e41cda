/*
 * Settings screen that loads the "earth" preferences into public static fields, shows them in its
 * widgets and, on a background thread, downloads the current earth image, composes it through
 * JointBitmapView.getEarth and saves it with NetUtils.saveFile. The download runs on every
 * onCreate. A blocking progress dialog appears only while no saved image exists yet, and the
 * handler carries the result back to close or update that dialog. Button callbacks write the
 * widget values back to the same preferences, open the live wallpaper picker or start EarthActity.
 */
package com.zalroria.earth.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zalroria.earth.R;
import com.zalroria.earth.util.JointBitmapView;
import com.zalroria.earth.util.NetUtils;
import com.zalroria.earth.util.WallpaperUtil;

import java.io.File;

public class MainActivity extends Activity {

    /**
     * onActivityResult matches this code to recognize the answer from the wallpaper picker.
     */
    private static final int REQUEST_CODE_SET_WALLPAPER = 1;
    private static final String TAG = "MainActivity";
    /**
     * These class-wide values hold their static defaults until onCreate fills them from
     * preferences.
     */
    public static boolean hd = false, wifi = false;
    /**
     * size, shangxia, zuoyou and xuanzhuan go straight to getEarth. A size of 200 fills the
     * shorter screen side and 150 gives three quarters of it. Offsets of 100 mean centered, and
     * xuanzhuan is a rotation in degrees.
     */
    public static int size = 150, height, width, shangxia = 100, zuoyou = 100, xuanzhuan = 0;
    public static Integer time;
    CheckBox wifidown;
    EditText timetext;
    RadioButton radio_hd, radio_fl;

    /**
     * This handler is created on the main thread, so runnables posted to it run there and may
     * touch the dialog.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        wifidown = (CheckBox) findViewById(R.id.checkbox);
        timetext = (EditText) findViewById(R.id.time_text);
        radio_hd = (RadioButton) findViewById(R.id.hd);
        radio_fl = (RadioButton) findViewById(R.id.fluency);
        // getInt and getBoolean throw ClassCastException when a key holds a value of another type,
        // and that lands in the catch below.
        try {
            SharedPreferences sp = getSharedPreferences("earth", MODE_PRIVATE);
            size = sp.getInt("size", 150);
            hd = sp.getBoolean("hd", false);
            wifi = sp.getBoolean("wifi", false);
            time = sp.getInt("time", 10);
            shangxia = sp.getInt("shangxia", 100);
            zuoyou = sp.getInt("zuoyou", 100);

            xuanzhuan = sp.getInt("xuanzhuan", 0);
        } catch (Exception e) {
            // Every preferences file of the app is deleted, so the next start reads defaults; this
            // activity then closes before showing any values.
            File file = new File("/data/data/" + getPackageName() + "/shared_prefs");
            for (File f : file.listFiles()) {
                f.delete();
            }
            Toast.makeText(this, "程序发生异常，已经清除缓存，请重启程序！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        radio_hd.setChecked(hd);
        radio_fl.setChecked(!hd);
        wifidown.setChecked(wifi);
        timetext.setText(time + "");

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("提醒");
        pd.setMessage("正在初始化数据，请稍后...");
        pd.setCancelable(false);
        // The dialog blocks the screen only on a first run; when a saved image already exists, the
        // refresh runs without it.
        if (!new File(getFilesDir() + "/" + "earthimage.png").exists())
            pd.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // hd is read from the static field just loaded, so the download uses the saved
                // quality mode.
                Bitmap bitmap = NetUtils.getBitmap(hd);
                // A failed download is null, which getEarth cannot compose: it fails too.
                final boolean isok = NetUtils.downloadOk(bitmap) && NetUtils.saveFile(MainActivity.this, JointBitmapView.getEarth(MainActivity.this, bitmap, size, shangxia, zuoyou, xuanzhuan));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog stays open with a new message, and the user may
                        // now cancel it.
                        if (isok)
                            pd.dismiss();
                        else {
                            pd.setMessage("失败");
                            pd.setCancelable(true);
                        }
                    }
                });
            }
        }).start();
    }

    public void saveSetting(View v) {
        boolean boo = wifidown.isChecked();
        // An empty field, "0" or text that is no int falls back to 10 minutes, the same default
        // used in onCreate.
        Integer time;
        try {
            time = Integer.parseInt(timetext.getText().toString().equals("") || timetext.getText().toString().equals("0") ? "10" : timetext.getText().toString());
        } catch (NumberFormatException e) {
            time = 10;
        }
        // Only wifi, hd and time are written here, and commit writes them synchronously. The
        // static fields keep the values loaded in onCreate.
        SharedPreferences sp = getSharedPreferences("earth", MODE_PRIVATE);

        Log.d(TAG, "onLiveWallpaper: 是否打开高清选项：" + (radio_hd.isChecked() ? "是" : "否"));
        Log.d(TAG, "onLiveWallpaper: 是否打开仅WiFi更新：" + (boo ? "是" : "否"));
        Log.d(TAG, "onLiveWallpaper: 地球大小：" + size);
        Log.d(TAG, "onLiveWallpaper: 更新时间：（分钟）" + time);
        sp.edit().putBoolean("wifi", boo).putBoolean("hd", radio_hd.isChecked()).putInt("time", time).commit();
        // The savesetting button gets a hint to set the wallpaper again; any other view, such as
        // the one onLiveWallpaper passes on, gets a plain confirmation.
        Toast.makeText(this, v.getId() == R.id.savesetting ? "保存设置成功，请重新设置动态壁纸" : "设置已保存", Toast.LENGTH_SHORT).show();

    }

    public void onLiveWallpaper(View v) {
        // The settings are stored before the wallpaper picker opens.
        saveSetting(v);
        WallpaperUtil.setLiveWallpaper(getApplicationContext(), this, REQUEST_CODE_SET_WALLPAPER);
    }

    public void lookUpEarth(View v) {
        Intent intent = new Intent(this, EarthActity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
            // Any other result code, including a cancel, still shows a toast saying the wallpaper
            // may have been set.
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "设置动态壁纸成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "设置动态壁纸可能成功了", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
