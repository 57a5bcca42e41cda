/*
 * Network helpers for the earth image. getJson asks the server for the time of the latest picture
 * and turns it into a path part. getBitmap builds tile addresses from that path and downloads one
 * thumbnail or four stitched tiles through getlittleBitmap. saveFile writes the composed result to
 * the app's private files as earthimage.png, and downloadOk is the null check used between these
 * steps. All of these block on network or disk, so they must run off the main thread.
 */
package com.zalroria.earth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class NetUtils {

    private static final String TAG = "NetUtils";

    /**
     * Returns the "date" field of the latest JSON, turned into a path: "-" and " " become "/" and
     * ":" is removed. For example, "2016-01-02 03:40:00" becomes "2016/01/02/034000". Errors are
     * printed. A failed request yields "", and unparsable JSON yields the raw body with the same
     * replacements.
     */
    public static String getJson() {
        PrintWriter out = null;
        BufferedReader in = null;
        // result stays empty when the request fails before any line is read, and the replacements
        // at the end then return that empty string.
        String result = "";
        String address = "http://himawari8-dl.nict.go.jp/himawari8/img/D531106/latest.json";
        try {
            URL realUrl = new URL(address);
            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestMethod("POST");
            // Enabling output sends the request as POST; the body written below is empty.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 刷新输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are concatenated without newline characters.
                result += line;
            }
            Log.d(TAG, "getJson: 请求成功" + result);
            JSONObject json = new JSONObject(result);
            // get throws when the key is missing, which also leaves the raw body in result.
            result = json.get("date").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //使用finally块来关闭输出流、输入流
        finally {
            // The streams are closed here whether the request succeeded or failed.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result.replace("-", "/").replace(" ", "/").replace(":", "");
    }

    /**
     * Calling getWidth on null throws NullPointerException, so this returns false exactly for a
     * null bitmap and true for any other.
     */
    public static boolean downloadOk(Bitmap bitmap) {
        try {
            bitmap.getWidth();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * In HD mode, four 550 px tiles are stitched into 1100x1100. Otherwise a single 550 px
     * thumbnail is returned. Either is null if a download fails.
     */
    public static Bitmap getBitmap(boolean hd) {
        Bitmap bm;
        if (hd) {
            // 创建用于拼接四个分块的黑色位图
            bm = Bitmap.createBitmap(550 * 2, 550 * 2, Bitmap.Config.ARGB_8888);
            bm.eraseColor(Color.parseColor("#000000"));

            // getJson is called once, so the first downloads and the retries all use the same
            // timestamp path.
            String date = "http://himawari8-dl.nict.go.jp/himawari8/img/D531106/2d/550/" + getJson();
            int width = 550;
            try {
                //下载四个分区的图像，失败的再重试一次
                Bitmap bitmap00 = getlittleBitmap(date + "_0_0.png");
                Bitmap bitmap01 = getlittleBitmap(date + "_0_1.png");
                Bitmap bitmap10 = getlittleBitmap(date + "_1_0.png");
                Bitmap bitmap11 = getlittleBitmap(date + "_1_1.png");
                // A tile still null after the first round gets exactly one more attempt; a second
                // failure is not retried.
                if (!downloadOk(bitmap00))
                    bitmap00 = getlittleBitmap(date + "_0_0.png");
                if (!downloadOk(bitmap01))
                    bitmap01 = getlittleBitmap(date + "_0_1.png");
                if (!downloadOk(bitmap10))
                    bitmap10 = getlittleBitmap(date + "_1_0.png");
                if (!downloadOk(bitmap11))
                    bitmap11 = getlittleBitmap(date + "_1_1.png");
                Log.d(TAG, "getBitmap: 全部下载完成，开始拼接" + downloadOk(bitmap00) + "," + downloadOk(bitmap01) + "," + downloadOk(bitmap10) + "," + downloadOk(bitmap11));

                Canvas canvas = new Canvas(bm);
                // drawBitmap takes left before top, so the first index in a tile name picks the
                // column and the second the row: _0_1 lands at x 0, y 550 and _1_0 at x 550, y 0.
                canvas.drawBitmap(bitmap00, 0, 0, null);
                canvas.drawBitmap(bitmap01, 0, width, null);
                canvas.drawBitmap(bitmap10, width, 0, null);
                canvas.drawBitmap(bitmap11, width, width, null);
                Log.d(TAG, "getBitmap: 拼接完成");
            } catch (Exception e) {
                Log.d(TAG, "getBitmap: 拼接失败");
                e.printStackTrace();
                bm = null;
            }
        } else {
            //加载缩略图像
            bm = getlittleBitmap("http://himawari8-dl.nict.go.jp/himawari8/img/D531106/thumbnail/550/" + NetUtils.getJson() + "_0_0.png");
        }
        return bm;
    }

    public static boolean saveFile(Context context, Bitmap bit) {
        // try-with-resources closes the stream on both paths, and MODE_PRIVATE replaces any
        // earlier earthimage.png, the file MainActivity checks for. A null bitmap throws at
        // compress and yields false.
        try (FileOutputStream fos = context.openFileOutput("earthimage.png", Context.MODE_PRIVATE)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            Log.d(TAG, "getBitmap: 保存图片成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getBitmap: 保存图片失败");
            return false;
        }
    }

    /**
     * Returns null on any exception, and also when decodeStream cannot decode the data.
     */
    private static Bitmap getlittleBitmap(String s) {
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(s);
            Log.d(TAG, "getlittleBitmap: 请求地址" + s);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;

            // getContentLength opens the connection itself and returns -1 when the server sends no
            // length, so the connect call below finds the connection already open.
            int length = http.getContentLength();

            conn.connect();
            // 获得图像的输入流
            InputStream is = conn.getInputStream();
            // The content length sets the buffer size. Without a length the default size is used.
            BufferedInputStream bis = new BufferedInputStream(is, length > 0 ? length : 8192);
            bm = BitmapFactory.decodeStream(bis);
            // Closing the BufferedInputStream also closes the underlying stream, so the second
            // close has no further effect.
            bis.close();
            is.close();// 关闭流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }
}
