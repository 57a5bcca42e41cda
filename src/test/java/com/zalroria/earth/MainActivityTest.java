/*
 * Exercises MainActivity in Robolectric with the in-process image server: how it shows the stored
 * settings, downloads and saves the composed earth behind a progress dialog, reports a failed
 * download, stores the settings form, and opens the live wallpaper picker and EarthActity.
 * Preferences are written before setupActivity where the screen must read them at creation.
 * Outcomes are read back from preferences, files, toasts and Robolectric's records of started
 * activities and dialogs.
 */
package com.zalroria.earth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zalroria.earth.service.LiveWallpaperService;
import com.zalroria.earth.ui.EarthActity;
import com.zalroria.earth.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends WithServer {


    @Test
    public void startShowsSettingsAndSavesTheComposedEarth() throws Exception {
        // hd, wifi and time are stored up front so that the radio buttons, checkbox and time field
        // can be checked against them right after creation.
        prefs().edit().putBoolean("hd", true).putBoolean("wifi", true).putInt("time", 25).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(((RadioButton) activity.findViewById(R.id.hd)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.fluency)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox)).isChecked());
        assertEquals("25", ((EditText) activity.findViewById(R.id.time_text)).getText().toString());
        // The progress dialog is already showing when setup returns; the file is read only after
        // waiting for the dialog to close.
        Dialog pd = ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        waitUntil(() -> !pd.isShowing());
        Bitmap earth = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "earthimage.png").getPath());
        // The saved image has the screen's 320x470 size, with the disc in the middle and black at
        // the corner (2, 2).
        assertEquals(320, earth.getWidth());
        assertEquals(470, earth.getHeight());
        assertNotEquals(Color.BLACK, earth.getPixel(160, 235));
        assertEquals(Color.BLACK, earth.getPixel(2, 2));
    }

    @Test
    public void failedDownloadSaysFailed() throws Exception {
        server.stop();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        // On failure the dialog stays open and only its message changes, so the wait is on the
        // message rather than on the dialog closing.
        waitUntil(() -> shadowOf(pd).getMessage().equals("失败"));
        // No earthimage.png is written when the download fails.
        assertFalse(new File(activity.getFilesDir(), "earthimage.png").exists());
        // the user can close the failed dialog and use the screen
        pd.onBackPressed();
        assertFalse(pd.isShowing());
    }

    @Test
    public void saveSettingStoresWifiHdAndTime() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EditText time = activity.findViewById(R.id.time_text);
        activity.findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.hd).performClick();
        time.setText("25");
        activity.findViewById(R.id.savesetting).performClick();
        assertTrue(prefs().getBoolean("wifi", false));
        assertTrue(prefs().getBoolean("hd", false));
        assertEquals(25, prefs().getInt("time", 0));
        assertEquals("保存设置成功，请重新设置动态壁纸", ShadowToast.getTextOfLatestToast());
        // Empty text, zero and 99999999999, which is beyond int range, all store the fallback of
        // 10.
        for (String blank : new String[]{"", "0", "99999999999"}) {
            time.setText(blank);
            activity.findViewById(R.id.savesetting).performClick();
            assertEquals(10, prefs().getInt("time", 0));
        }
    }

    @Test
    public void liveWallpaperButtonOpensThePickerAndToastsItsResult() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ArrayList<View> buttons = new ArrayList<>();
        // findViewsWithText matches the button's label, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "设置动态壁纸", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // The click saves the settings first, so the save toast appears before the picker is
        // opened.
        assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
        // The picker intent is the one WallpaperUtil.setLiveWallpaper builds: the
        // change-live-wallpaper action with LiveWallpaperService preselected, started for a result
        // with request code 1.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        assertEquals(new ComponentName(activity, LiveWallpaperService.class),
                picker.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(1, picker.requestCode);
        // Both results are answered with a toast: RESULT_OK with a success message,
        // RESULT_CANCELED with one saying it may have succeeded.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertEquals("设置动态壁纸成功", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("设置动态壁纸可能成功了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void earthButtonOpensThePreview() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.earthhd).performClick();
        // The earth button starts EarthActity with an explicit component.
        assertEquals(EarthActity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
