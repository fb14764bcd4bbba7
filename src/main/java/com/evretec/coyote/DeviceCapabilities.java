package com.evretec.coyote;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** How the device wants a wallpaper set, read from android.os.Build. */
final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /** Nook readers set wallpapers through a picker of their own rather than directly. */
    private static boolean isNook() {
        return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER);
    }

    static boolean prefersChooser() {
        return isNook();
    }

    static boolean hasFallbackHandler() {
        return isNook();
    }

    /** Opens the system's wallpaper picker. */
    static void openFallbackHandler(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
