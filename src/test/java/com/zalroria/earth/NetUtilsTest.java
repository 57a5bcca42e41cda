/*
 * Tests NetUtils against the in-process image server: getJson turns the published latest date into
 * the image path, getBitmap(false) fetches one 550 px thumbnail and getBitmap(true) stitches four
 * 550 px tiles into an 1100 px disc, and downloadOk rejects both once the server is stopped.
 */
package com.zalroria.earth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalroria.earth.util.NetUtils;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class NetUtilsTest extends WithServer {


    @Test
    public void latestDateBecomesTheImagePath() {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        String path = NetUtils.getJson();
        // The path is the date and hour, then the ten-minute digit and 000; for example 13:47 UTC
        // gives .../13 + 4 + 000, ending in 134000.
        String expected = DateTimeFormatter.ofPattern("yyyy/MM/dd/HH").format(now) + (now.getMinute() / 10) + "000";
        assertEquals(expected, path);
        Bitmap thumbnail = NetUtils.getBitmap(false);
        assertTrue(NetUtils.downloadOk(thumbnail));
        assertEquals(550, thumbnail.getWidth());
        // a response without a length is read all the same
        server.chunked = true;
        assertTrue(NetUtils.downloadOk(NetUtils.getBitmap(false)));
    }

    @Test
    public void hdStitchesEachTileAtItsColumnAndRow() {
        Bitmap hd = NetUtils.getBitmap(true);
        assertEquals(1100, hd.getWidth());
        // The disc's outer corners stay black and its centre is whole, so a tile out of place shows.
        int[] sides = {5, 1094};
        for (int x : sides) {
            for (int y : sides) {
                assertEquals(Color.BLACK, hd.getPixel(x, y));
                // 545 and 554 lie 5 px either side of the seam at 550, so each check reads from
                // the tile of that quarter.
                assertNotEquals(Color.BLACK, hd.getPixel(x < 550 ? 545 : 554, y < 550 ? 545 : 554));
            }
        }
    }

    @Test
    public void stoppedServerGivesNoImage() {
        server.stop();
        // downloadOk must be false for the single fetch and the tiled fetch alike.
        assertFalse(NetUtils.downloadOk(NetUtils.getBitmap(false)));
        assertFalse(NetUtils.downloadOk(NetUtils.getBitmap(true)));
    }
}
