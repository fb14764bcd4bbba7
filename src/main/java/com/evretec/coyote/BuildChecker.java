package com.evretec.coyote;

import android.os.Build;

final class BuildChecker {

    private BuildChecker() {
    }

    /** True on Amazon's Fire devices, whose home screen takes no wallpaper from apps. */
    static boolean isRestricted() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
