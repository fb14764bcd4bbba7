package android.app.wallpaper;

/**
 * Stand-in for a class of newer Android that Robolectric 4.18.1 loads in WallpaperManager.getInstance
 * and android-all 15 lacks. The app does not use it.
 */
public final class WallpaperDescription {
}
