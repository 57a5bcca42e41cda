/*
 * Host stand-in, not app code: Robolectric 4.18.1's wallpaper shadow names this class, which SDK
 * 35's android-all lacks, so WallpaperManager would not load in tests without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
