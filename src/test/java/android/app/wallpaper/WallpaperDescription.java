package android.app.wallpaper;

/**
 * An SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its method signatures;
 * android-all for SDK 35 lacks it, so WallpaperManager fails to initialise without it (Robolectric
 * issue #11520). Never used, only resolved.
 */
public final class WallpaperDescription {}
