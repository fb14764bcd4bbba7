/*
 * Shows one full-size photo picked by index and loaded through ImageCache, with Up back to a
 * parent screen. The base onCreate calls setContentView() first, so the photo view exists before
 * the lookup. A cached drawable is shown at once; otherwise the background load calls back later
 * on the main thread.
 */
package com.evretec.coyote;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** The full photo at the "index_position" that the gallery hands on. */
public class Gallery88407_Content extends AndromoActivity {

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery88407_activity_title);

        ImageView photo = findViewById(R.id.photo);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery88407_photo_files);
        // Without the extra, the first photo is shown.
        String photoPath = "Gallery88407/gallery_0/" + photoFiles[getIntent().getIntExtra("index_position", 0)];
        ImageLoadCallback callback = new ImageLoadCallback(photo, photoPath);
        // The tag is set before the cache call because ImageLoadCallback draws only while the tag
        // still equals this path.
        photo.setTag(photoPath);
        BitmapDrawable cachedBitmap = ImageCache.getInstance(this).getBitmap(photoPath, callback);
        if (cachedBitmap != null) {
            // A cache hit does not call back by itself, so the hit is drawn here.
            callback.onImageLoaded(cachedBitmap);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery88407_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The style argument has no effect on the answer.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
