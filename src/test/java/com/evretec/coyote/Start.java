/*
 * Finds the launcher activity through the package manager and builds it with that same intent. It
 * then waits for the grid's thumbnails and prints the toolbar title and each thumbnail's decoded
 * and shown sizes.
 */
package com.evretec.coyote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry, under Robolectric,
 * and prints what the screen shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first matching entry; if nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo entry = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The explicit component mirrors what the launcher sends, so the activity gets the same
        // intent.
        launcher.setClassName(context, entry.activityInfo.name);
        // asSubclass throws ClassCastException if the entry is not an Activity.
        Class<? extends Activity> start = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
        // The cast assumes an AppCompatActivity, which is needed for its support toolbar below.
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(start, launcher).setup().get();

        RecyclerView grid = screen.findViewById(R.id.recycler);
        // Waits at most 100 rounds of 20 ms, about two seconds. Unlike a test, it goes on to print
        // even if not every item is bound.
        for (int wait = 0; wait < 100 && boundCount(grid) < grid.getAdapter().getItemCount(); wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Started " + entry.activityInfo.name);
        System.out.println("Toolbar title: " + screen.getSupportActionBar().getTitle());
        // Only laid-out children are printed, and child i is paired with the adapter's
        // photoFiles[i], which holds while the grid is unscrolled.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            String file = ((Gallery88407.PhotoAdapter) grid.getAdapter()).photoFiles[i];
            // The intrinsic size is the decoded bitmap's size; the view size is the size it was
            // laid out at in the grid.
            System.out.println("Thumbnail " + i + " (" + file + "): " + (thumbnail.getDrawable() == null ? "not bound"
                    : thumbnail.getDrawable().getIntrinsicWidth() + "x" + thumbnail.getDrawable().getIntrinsicHeight()
                    + " shown at " + thumbnail.getWidth() + "x" + thumbnail.getHeight()));
        }
    }

    /**
     * Counts the children whose thumbnail has a drawable, which is the sign that its load has
     * finished.
     */
    private static int boundCount(RecyclerView grid) {
        int bound = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                bound++;
            }
        }
        return bound;
    }
}
