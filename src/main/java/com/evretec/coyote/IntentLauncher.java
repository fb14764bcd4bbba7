/*
 * Starts the given intent from the context, adding no flags and passing any failure on to the
 * caller.
 */
package com.evretec.coyote;

import android.content.Context;
import android.content.Intent;

final class IntentLauncher {

    private IntentLauncher() {
    }

    static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
