package android.app.wallpaper;

/**
 * The host's part: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which
 * SDK 35 lacks, so WallpaperManager cannot load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
