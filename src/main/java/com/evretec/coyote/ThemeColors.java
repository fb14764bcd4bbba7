/*
 * Reads the colorPrimary attribute of the context's theme and returns its raw data.
 */
package com.evretec.coyote;

import android.content.Context;
import android.util.TypedValue;

final class ThemeColors {

    private ThemeColors() {
    }

    /** The primary colour of the context's theme. */
    static int getColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // This stays 0 when the theme does not define the attribute.
        return value.data;
    }
}
