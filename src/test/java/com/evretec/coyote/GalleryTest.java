/*
 * Robolectric tests of the gallery grid, the photo screen and Up navigation, driving real
 * activities over the app's assets. Image loads run on ImageCache's background thread and post
 * back to the main looper. Those posts run only when the test drains that looper, so idleUntil
 * repeatedly sleeps and drains it until a condition holds. The assertions then compare the shown
 * drawables with the cached ones by identity.
 */
package com.evretec.coyote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static final String FOLDER = "Gallery88407/gallery_0/";

    /**
     * Polls up to 250 times at 20 ms each, about five seconds in all, then fails the test if the
     * condition still does not hold.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 250 && !done.getAsBoolean(); wait++) {
            Thread.sleep(20);
            // Runs the cache's posted callbacks, which store the bitmap and set the drawable.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Throws NullPointerException when no holder is laid out at that position.
     */
    private static ImageView thumbnail(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    @Test
    public void galleryShowsItsTitleAndOneLoadedThumbnailPerPhoto() throws Exception {
        Gallery88407 gallery = Robolectric.buildActivity(Gallery88407.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery88407_photo_index_files);
        assertEquals(3, grid.getAdapter().getItemCount());
        idleUntil(() -> thumbnail(grid, 0).getDrawable() != null && thumbnail(grid, 1).getDrawable() != null
                && thumbnail(grid, 2).getDrawable() != null);

        assertEquals("Gallery", gallery.getSupportActionBar().getTitle());
        // The gallery is a top screen, so Up must be off.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ImageCache cache = ImageCache.getInstance(gallery);
        for (int i = 0; i < thumbnails.length; i++) {
            // The wait above has filled the cache, so this call is a hit and the null callback is
            // never used. The same instance proves that the thumbnail came from the cache.
            assertSame(cache.getBitmap(FOLDER + thumbnails[i], null), thumbnail(grid, i).getDrawable());
            // The callback clears the tag once it draws, so a null tag means no load is pending
            // for this view.
            assertNull(thumbnail(grid, i).getTag());
        }
    }

    @Test
    public void aViewWaitingForAnotherPathIsLeftAlone() {
        // The activity is only created, not set up, because the view needs nothing but a context.
        ImageView recycled = new ImageView(Robolectric.buildActivity(Gallery88407.class).get());
        recycled.setTag(FOLDER + "green_thumb.jpg");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The callback carries the red path while the view waits for the green one, so nothing may
        // be drawn.
        new ImageLoadCallback(recycled, FOLDER + "red_thumb.jpg").onImageLoaded(new BitmapDrawable(bitmap));

        assertNull(recycled.getDrawable());
        assertEquals(FOLDER + "green_thumb.jpg", recycled.getTag());
    }

    @Test
    public void tappingAThumbnailShowsThatPhoto() throws Exception {
        Gallery88407 gallery = Robolectric.buildActivity(Gallery88407.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery88407_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        // The photo screen is built from the very intent that the tap started.
        Gallery88407_Content content = Robolectric.buildActivity(Gallery88407_Content.class, started).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        idleUntil(() -> photo.getDrawable() != null);
        String[] photos = content.getResources().getStringArray(R.array.Gallery88407_photo_files);
        assertSame(ImageCache.getInstance(content).getBitmap(FOLDER + photos[1], null), photo.getDrawable());
        assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void upOnThePhotoReturnsToTheGallery() {
        // Index 0 is enough here, because only the toolbar's Up is checked.
        Intent open = new Intent().putExtra("index_position", 0);
        Gallery88407_Content content = Robolectric.buildActivity(Gallery88407_Content.class, open).setup().get();

        // Up shows because the parent list names a class that loads and is not this one.
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // clickMenuItem returns the handler's result, which is true only when the Up branch of
        // onOptionsItemSelected ran.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(content).getNextStartedActivity();
        assertNotNull(up);
        assertEquals(Gallery88407.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP brings a gallery already in the back stack to the top instead of stacking a
        // second copy.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The photo screen finishes itself after starting its parent.
        assertTrue(content.isFinishing());
    }
}
