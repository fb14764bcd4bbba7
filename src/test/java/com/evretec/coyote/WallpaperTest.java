/*
 * Robolectric tests of the set-as-wallpaper flow that a long press on a gallery thumbnail opens.
 * Each test gets a fresh gallery, and helpers open the context menu, pick its item and read back
 * what the gallery started. The expected flow asks for the write permission when it is missing, or
 * first shows a rationale. It then copies the chosen asset into a folder under public Pictures and
 * registers the copy with the media scanner and MediaStore. Finally it offers the copy through a
 * chooser wrapping ACTION_ATTACH_DATA, or sets it directly when no chooser can start.
 */
package com.evretec.coyote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * The one permission the flow asks for, in the array form that the request and grant calls
     * take.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private Gallery88407 gallery;

    @Before
    public void startGallery() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the gallery through create, start and resume, so its grid is laid out
        // before any long press.
        gallery = Robolectric.buildActivity(Gallery88407.class).setup().get();
    }

    /** Long-presses the thumbnail at the position and returns the context menu's dialog. */
    private AlertDialog longPress(int position) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // performLongClick returns true only when a listener handled the press.
        assertTrue(grid.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        // Lets the menu dialog show before it is read back.
        ShadowLooper.idleMainLooper();
        // The latest dialog is the menu only if nothing else opened after the press.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void chooseWallpaper(int position) {
        // The menu holds a single item, so index 0 is the wallpaper item.
        shadowOf(longPress(position)).clickOnItem(0);
        ShadowLooper.idleMainLooper();
    }

    /** The newest chooser that the gallery started, or null; passes over permission requests. */
    private Intent startedChooser() {
        Intent chooser = null;
        // Empties the queue of started activities, so that the next call sees only later starts,
        // and keeps a chooser intent if one is among them.
        for (Intent started; (started = shadowOf(gallery).getNextStartedActivity()) != null; ) {
            if (chooser == null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
                chooser = started;
            }
        }
        return chooser;
    }

    /**
     * The expected path of a copy, in a Coyote Wallpaper folder under public Pictures; an empty
     * name gives the folder itself.
     */
    private File copy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Coyote Wallpaper/" + name);
    }

    /**
     * Reads an asset whole, with available() sizing the buffer; the assertion fails if one read
     * does not fill it.
     */
    private byte[] asset(String name) throws Exception {
        try (InputStream stream = app.getAssets().open("Gallery88407/gallery_0/" + name)) {
            byte[] bytes = new byte[stream.available()];
            assertEquals(bytes.length, stream.read(bytes));
            return bytes;
        }
    }

    @Test
    public void longPressOffersTheWallpaperItem() {
        AlertDialog menu = longPress(2);

        assertEquals("Photo", shadowOf(menu).getTitle());
        assertEquals(1, menu.getListView().getAdapter().getCount());
        MenuItem item = (MenuItem) menu.getListView().getAdapter().getItem(0);
        assertEquals("Set as wallpaper", item.getTitle());
        assertEquals(1, item.getGroupId());
        assertEquals(2, item.getItemId());
    }

    @Test
    public void withoutThePermissionTheItemAsksAndAGrantSetsTheRememberedPhoto() throws Exception {
        // No permission is granted yet, so picking the item must request it.
        chooseWallpaper(1);
        PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // The answer below must use this same request code, 2.
        assertEquals(2, request.requestCode);
        assertArrayEquals(WRITE, request.requestedPermissions);
        // No chooser appears before the answer, because the flow waits for the grant.
        assertNull(startedChooser());

        // The grant in the shadow app makes later permission checks pass, not just the callback.
        shadowOf(app).grantPermissions(WRITE);
        gallery.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        // Position 1 is the green photo, so the position remembered across the request decides
        // which file is copied.
        assertArrayEquals(asset("green.jpg"), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        assertNotNull(startedChooser());
    }

    @Test
    public void aDeniedOrEmptyResultDoesNothing() {
        chooseWallpaper(1);
        // A denial, then the empty arrays sent when a request is interrupted; neither may copy or
        // start anything.
        gallery.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);

        assertNull(startedChooser());
        assertTrue(!copy("wallpaper.jpg").exists());
    }

    @Test
    public void theRationaleDialogAsksOnlyOnOk() {
        // With a rationale due, picking the item must show an explanation before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        chooseWallpaper(0);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) rationale).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After Cancel, no request may follow.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        // A second pick shows the rationale again, and this time OK must lead to the request.
        chooseWallpaper(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withThePermissionThePhotoIsCopiedAndOfferedToTheChooser() throws Exception {
        // The permission is granted up front, so the copy happens at once without a request.
        shadowOf(app).grantPermissions(WRITE);
        chooseWallpaper(2);

        File first = copy("wallpaper.jpg");
        // Position 2 is the blue photo, and the copy must hold its exact bytes.
        assertArrayEquals(asset("blue.jpg"), Files.readAllBytes(first.toPath()));
        // The first broadcast asks the media scanner to index the new file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(first.getPath(), scan.getData().getPath());
        // The copy must also be inserted into MediaStore with its absolute path in the DATA
        // column.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(first.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));

        Intent chooser = startedChooser();
        assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach data is the MediaStore row of the copy, expected here as id 1.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());
    }

    @Test
    public void aSecondCopyIsNumberedAndItsFoundRowIsUsed() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // The first pick creates wallpaper.jpg, so the next copy must take a numbered name.
        chooseWallpaper(0);
        final Cursor[] queried = new Cursor[1];
        // From here on, MediaStore queries get a provider that matches only the path of
        // wallpaper1.jpg, with row id 7, and keeps each cursor so that its closing can be checked.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
                // args[0] is the selection argument, expected to be the copy's absolute path.
                if (args[0].equals(copy("wallpaper1.jpg").getAbsolutePath())) {
                    cursor.addRow(new Object[] {7});
                }
                return queried[0] = cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        chooseWallpaper(0);

        assertArrayEquals(asset("red.jpg"), Files.readAllBytes(copy("wallpaper1.jpg").toPath()));
        Intent attach = startedChooser().getParcelableExtra(Intent.EXTRA_INTENT);
        // Id 7 shows that the row found by the query was used instead of a new insert.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), attach.getData());
        // The gallery must close the cursor it queried.
        assertTrue(queried[0].isClosed());
    }

    @Test
    public void aCopyThatCannotBeWrittenToastsTheFailureAndOffersNoChooser() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // copy("") is the folder path, so a plain file created there leaves the copy no folder to
        // write into.
        File folder = copy("");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        chooseWallpaper(0);

        assertNull(startedChooser());
        assertEquals("Failed to set the wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoChooserThePhotoIsSetDirectlyAndTheNextChangeToastsOnce() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // With checkActivities on, a start that nothing resolves throws, so the chooser cannot
        // open and the direct path is taken.
        shadowOf(app).checkActivities(true);
        AlertDialog menu = longPress(1);
        // The AssetManager counts a reference for each open stream; thumbnails may still be loading.
        AssetManager assets = app.getAssets();
        // The count before the pick, so the wait below can tell when the streams opened by the
        // flow are closed again.
        int open = ReflectionHelpers.getField(assets, "mNumRefs");
        shadowOf(menu).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        // The system wallpaper was given a bitmap directly.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Waits until the reference count drops back to the count taken before the pick.
        GalleryTest.idleUntil(() -> ReflectionHelpers.<Integer>getField(assets, "mNumRefs") <= open);
        // Setting the wallpaper shows no toast by itself.
        assertEquals(0, ShadowToast.shownToastCount());
        // Two change broadcasts must give only one toast, so the gallery reacts to a single
        // change.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }
}
