package com.evretec.coyote;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Shows a loaded image in the view that asked for it, unless the view now waits for another path. */
final class ImageLoadCallback {

    private final ImageView view;
    private final String path;

    ImageLoadCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    void onImageLoaded(BitmapDrawable bitmap) {
        // The tag is the path the view waits for: a recycled view bound to another photo keeps its own.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(bitmap);
            view.setTag(null);
        }
    }
}
