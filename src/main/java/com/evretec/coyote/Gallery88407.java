/*
 * Shows the photos bundled as app assets in a scrolling grid, opens a detail screen when one is
 * tapped, and offers a long-press menu for setting a photo as the wallpaper (sharing is switched
 * off by a flag). onCreate sizes square cells from the display, and PhotoAdapter fills them from a
 * string array of asset names through the image cache. Each PhotoViewHolder reports taps to
 * onItemClick. It builds the context menu with the adapter position as the item id and the group
 * id choosing the action. The wallpaper path may pause for the storage permission, keeping the
 * position in pendingPosition until onRequestPermissionsResult resumes it. It then either streams
 * the asset into WallpaperManager or copies it to the public Pictures folder and offers a "set as"
 * chooser. wallpaperPending is shared with WallpaperReceiver, registered in onCreate and
 * unregistered in onDestroy, so a success toast appears once the system reports the wallpaper
 * change.
 */
package com.evretec.coyote;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery88407 extends AndromoActivity implements PhotoClickListener {

    /**
     * Static so the static nested PhotoViewHolder can read it too; it is computed once when the
     * class loads and gates the wallpaper menu item, the wallpaper handler in
     * onContextItemSelected, and both wallpaper methods.
     */
    private static  boolean wallpaperEnabled = !BuildChecker.isRestricted();
    /**
     * While this is false, the share menu item is never added, the context menu listener depends
     * on wallpaperEnabled alone, and group 3 in onContextItemSelected does nothing.
     */
    private static  boolean shareEnabled = false;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 just before a permission request, and read again inside the rationale dialog's
     * listener; onRequestPermissionsResult resumes the wallpaper only for this value.
     */
    int requestCode;
    /**
     * -1 marks the theme color as not yet read, so onCreate fetches it only once.
     */
    int colorTheme = -1;
    /**
     * Set true just before a wallpaper is applied and cleared on failure or by WallpaperReceiver,
     * so the success toast shows only for a change this screen started.
     */
    private boolean wallpaperPending = false;
    private int lastPosition= -1;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Adapter position saved across the asynchronous permission request so that
     * onRequestPermissionsResult knows which photo to apply.
     */
    private int pendingPosition;
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid with spacing decoration in onCreate; 0 or any other value gives a
     * single-column list.
     */
    private int layoutType = 1;


    // Copy the photo asset to the public pictures folder and return its file Uri, or null when
    // the copy fails
    private Uri prepareImageUri(int index, boolean isWallpaper) {
        Uri fileUri = null;
        Uri photoUri = null;

        // The asset-relative path, or "" when the array entry is empty, in which case nothing is
        // copied and null is returned.
        String sourceFilePath = getPhotoPath(index);
        if (sourceFilePath != "") {
            photoUri = Uri.parse(sourceFilePath);
            if (photoUri != null) {
                // The last segment is the asset's file name; the substring keeps the extension
                // with its dot, so "sunset.png" gives ".png".
                String photoFileBase = photoUri.getLastPathSegment();
                String photoFileExtension = photoFileBase.substring(photoFileBase.lastIndexOf("."));
                String wallpaperFileBase = "wallpaper";
                String normalFileBase = "image";
                String defaultExtension = ".jpg";

                // Wallpaper copies are renamed to "wallpaper" plus the original extension, for
                // example "wallpaper.png", while other copies keep the asset's own name; the
                // ".jpg" default applies only when the name is empty.
                if (isWallpaper) {
                    if (photoFileBase != null && !"".equals(photoFileBase)) {
                        photoFileExtension = photoFileBase.substring(photoFileBase.lastIndexOf("."));
                        photoFileBase = wallpaperFileBase;
                    } else {
                        photoFileBase = wallpaperFileBase;
                        photoFileExtension = defaultExtension;
                    }
                } else {
                    if (photoFileBase == null || "".equals(photoFileBase)) {
                        photoFileBase = normalFileBase;
                        photoFileExtension = defaultExtension;
                    }
                }

                File outputDir = null;

                // Both branches point at a "Coyote Wallpaper" folder under the shared Pictures
                // directory; before API 8 the public-directory call is not available, so the path
                // is built from the storage root by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    outputDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Coyote Wallpaper");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Coyote Wallpaper");
                }

                // The mkdirs result is not checked; if the folder can't be made, opening the
                // output stream in copyAssetToFile throws and the catch below returns null.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                String outputDirPath = outputDir.getAbsolutePath();
                String uniqueFileName = null;

                if (outputDirPath != null) {
                    uniqueFileName = uniqueFileName(outputDirPath, photoFileBase, photoFileExtension);
                }

                if (uniqueFileName != null) {
                    fileUri = Uri.parse(uniqueFileName);
                }
                File destinationFile = null;

                if (fileUri != null) {
                    destinationFile = new File(fileUri.getPath());
                }

                if (destinationFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK. On a failure the partial copy is deleted and null is returned.
                        copyAssetToFile(getResources().getAssets().openFd(sourceFilePath), destinationFile);
                        // Trigger the media scanner with the media scanner broadcast receiver
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        destinationFile.delete();
                        fileUri = null;
                    }
                }
            }
        }
        return fileUri;
    }

    // Find the corresponding media store content Uri based on a real file Uri (if it exists in the media database)
    private static Uri findMediaUri(Context context, File fileToMatch) {
        Uri mediaUri = null;
        // The lookup matches the MediaStore DATA column, which stores absolute paths, so the
        // File's absolute path is used as the selection argument.
        String desiredFilePath = fileToMatch.getAbsolutePath();
        String[] imagesContentProjection = { MediaStore.Images.Media._ID };
        String imagesSelection = MediaStore.Images.Media.DATA + "=? ";
        String[] imagesSelectionArgs = new String[] { desiredFilePath };
        Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imagesContentProjection,
                imagesSelection,
                imagesSelectionArgs,
                null);

        // The first matching row's id is appended to the images URI, so id 42 gives
        // ".../images/media/42", a content Uri that other apps can open with a grant.
        if (imageCursor != null && imageCursor.moveToFirst()) {
            int imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else {
            // With no row yet, a new one holding only the path is inserted and the insert's
            // returned Uri is used; if the file itself is missing, the result stays null and the
            // caller shows a failure toast.
            if (fileToMatch.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, desiredFilePath);
                mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both the match and the insert path, after its id has been read.
        if (imageCursor != null) {
            imageCursor.close();
        }

        return mediaUri;
    }

    // Find an unused file name
    private static String uniqueFileName(String parentPath, String fileBase, String fileExtension) {
        // The bare name is tried first, then a counter from 1 is inserted before the extension, so
        // if "wallpaper.jpg" and "wallpaper1.jpg" exist the result is "wallpaper2.jpg"; earlier
        // copies are never overwritten.
        String uniqueBase = fileBase + fileExtension;
        File trialFile = new File(parentPath, uniqueBase);

        int c = 0;
        while (trialFile.exists()) {
            c++;
            uniqueBase = fileBase + c + fileExtension;
            trialFile = new File(parentPath, uniqueBase);
        }

        // Returned as a file URI string; prepareImageUri parses it and sendBroadcast uses it for
        // the media scan.
        return "file://" + parentPath + File.separator + uniqueBase;
    }

    private static void copyAssetToFile(AssetFileDescriptor sourceFile, File destinationFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Bytes are copied in 8 KB chunks; read returns the count actually filled, so only
            // that many are written, and -1 ends the loop.
            byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(sourceFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The error is logged and rethrown so prepareImageUri can delete the partial file and
            // return null.
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output also flushes its last bytes, so a failure here is
            // rethrown as a failed copy too.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private String getPhotoPath(int index) {
        String path = "";
        // The array is read on each call; index is the adapter position and must be inside this
        // array, and entry i here is taken as the same photo as entry i of the adapter's index
        // array.
        String[] photoUris = getResources().getStringArray(R.array.Gallery88407_photo_files);
        if (photoUris[index] != "") {
            path = "Gallery88407/gallery_0/" + photoUris[index];
        }

        return path;
    }

    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            // Below API 9, unless the device prefers a chooser, the asset is streamed straight
            // into WallpaperManager; otherwise the user picks an app through
            // setWallpaperFromIntent.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !DeviceCapabilities.prefersChooser()) {
                String sourceFilePath = getPhotoPath(index);
                if (sourceFilePath != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast that
                        // follows finds it true and shows the success toast; the catch resets it.
                        wallpaperPending = true;
                        InputStream istream = getResources().getAssets().open(sourceFilePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(istream);
                        } finally {
                            istream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Let the user pick an app to set the wallpaper
                setWallpaperFromIntent(index);
            }
        }
    }

    private void setWallpaperFromIntent(int index) {
        if (wallpaperEnabled) {
            String sourceFilePath = getPhotoPath(index);
            if (sourceFilePath != "") {
                // The copy is needed because the chooser's apps receive a media-store content Uri,
                // and an asset has none until it exists as a real file; wallpaperEnabled is always
                // true here, so the copy takes the "wallpaper" name.
                Uri wallpaperUri = prepareImageUri(index, wallpaperEnabled);
                // Null from either the copy or the media lookup falls through to the failure toast
                // below.
                Uri mediaUri = wallpaperUri != null ? findMediaUri(this, new File(wallpaperUri.getPath())) : null;
                if (mediaUri != null) {
                    String mimeType = "image/*";
                    Intent chooseIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    chooseIntent.setDataAndType(mediaUri, mimeType);
                    chooseIntent.putExtra("mimeType", mimeType);
                    // The read and write grants let whichever app the user picks open the media
                    // Uri.
                    chooseIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    // ACTION_ATTACH_DATA is the "set as" action; wrapping it in a chooser lets the
                    // user pick the wallpaper app.
                    Intent openInChooser = Intent.createChooser(chooseIntent,
                            getString(R.string.set_as_chooser_title));
                    openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(openInChooser);
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle the chooser, a device-specific fallback is tried
                        // first, and only without one is the asset streamed into WallpaperManager
                        // as in setWallpaper.
                        if (DeviceCapabilities.hasFallbackHandler()) {
                            DeviceCapabilities.openFallbackHandler(this);
                        } else {
                            try {
                                // No app handles the chooser, so set the wallpaper directly
                                if (sourceFilePath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream istream = getResources().getAssets().open(sourceFilePath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(istream);
                                        } finally {
                                            istream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        Class contentClass;

        try {
            // The detail screen is found by name, this class's name plus "_Content", for example
            // com.evretec.coyote.Gallery88407_Content; if it is missing, the tap does nothing.
            contentClass = Class.forName(Gallery88407.class.getName() + "_Content");
            Intent contentIntent = new Intent(this, contentClass);
            // CLEAR_TOP reuses an existing detail screen in the task instead of stacking a new
            // one, and "index_position" tells it which photo to show.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            IntentLauncher.start(this, contentIntent);
        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery88407_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
    protected boolean isDetailActivity(){
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the up navigation to the parent screen is offered is decided by the shared
        // ParentChecker for this activity.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the adapter position that the view holder put into the menu, so the same
        // number feeds setWallpaper and buildShareIntent.
        int itemPosition = menuItem.getItemId();
        boolean handledPress = true;

        // Items are added with the adapter position as their id. RecyclerView.NO_POSITION is
        // passed to the superclass.
        if (itemPosition == RecyclerView.NO_POSITION) {
            handledPress = super.onContextItemSelected(menuItem);
        } else {
            // The group id picks the action: 1 is wallpaper and 3 is share, both as added in
            // onCreateContextMenu; group 2 is accepted but does nothing, and other groups go to
            // the superclass.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The code and position are saved before any request, because the
                        // permission answer arrives later in onRequestPermissionsResult, which
                        // needs both to resume.
                        requestCode = 2;
                        pendingPosition = itemPosition;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String fileSavePermissionText = getString(R.string.file_save_permission_request);
                                final String[] fileSavePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                DialogInterface.OnClickListener fileSavePermissionListener =
                                        new DialogInterface.OnClickListener() {
                                            // Both dialog buttons share this listener; only the
                                            // positive button leads to the permission request, so
                                            // cancel just closes the dialog and the wallpaper is
                                            // not set.
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (id == DialogInterface.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(Gallery88407.this,
                                                            fileSavePermissions,
                                                            requestCode);
                                                }
                                            }
                                        };

                                Dialog alertDialog =
                                        new android.support.v7.app.AlertDialog.Builder(this)
                                                .setMessage(fileSavePermissionText)
                                                .setPositiveButton(android.R.string.ok, fileSavePermissionListener)
                                                .setNegativeButton(android.R.string.cancel, fileSavePermissionListener)
                                                .create();
                                alertDialog.show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);

                            }
                        } else {
                            // Permission already granted.
                            setWallpaper(itemPosition);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        final Intent intent = buildShareIntent(itemPosition);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    handledPress =  super.onContextItemSelected(menuItem);
                    break;
            }
        }

        return handledPress;
    }

    // Share the photo through the asset content provider
    private Intent buildShareIntent(int index) {
        // The stream is a content Uri under the asset provider's authority with the asset path
        // appended, for example ".../FileAssetProvider/Gallery88407/gallery_0/sunset.jpg", so no
        // copy to storage is needed for sharing.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        String sourceFilePath = getPhotoPath(index);
        if (sourceFilePath != "") {
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://com.evretec.coyote.provider.FileAssetProvider/"
                            .concat(sourceFilePath)));
            // Null is returned for an empty asset entry, and onContextItemSelected then starts
            // nothing.
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register receiver
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity
        // so a wallpaper set from the chooser is still reported after the user returns.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (colorTheme == -1) {
            colorTheme = ThemeColors.getColor(this);
        }

        setToolbarTitle(R.string.Gallery88407_activity_title);
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // handle orientation
            WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();

            // 3 squares in the shorter dimension
            columnWidth = Math.min((d.getWidth()/3), (d.getHeight()/3));
            // how many fit across the width
            columnCount = d.getWidth() / columnWidth;
            // round up when the width is not an exact multiple
            if (columnCount < (double) d.getWidth()/columnWidth) {
                columnCount++;
            }
            // stretch columns to fill the screen width
            columnWidth = d.getWidth() / columnCount;

            // The list size does not change with its content, so adapter updates do not trigger a
            // relayout of the RecyclerView itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The final column width becomes the thumbnail edge, so every cell is a square of that
            // size.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                // Spacing is only added in grid mode, with 4.0 passed as the gap.
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Ads are loaded after the grid is set up; onDelayedAdLoad repeats the same call into the
        // same layout.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAds(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    // Use the Gallery recycler view class for adapting the photos, with the photo index as a data array
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        private PhotoClickListener clickListener;
        private ImageCache imageCache = null;
        /**
         * The thumbnails come from this index array, which is separate from the photo_files array
         * that getPhotoPath reads for the full images; both arrays are indexed by the same
         * position.
         */
        int photoIndexRes = R.array.Gallery88407_photo_index_files;
        private int thumbnailSize;

        public PhotoAdapter(Context context, int size, PhotoClickListener callback) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The name list is read once, here, so getItemCount and binding stay consistent for
            // the adapter's life.
            photoFiles = resources.getStringArray(photoIndexRes);
            thumbnailSize = size;
            clickListener = callback;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                String thumbPath = "Gallery88407/gallery_0/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(photoViewHolder.thumbnail, thumbPath);
                // The view is tagged with the path it now expects before the cache is asked; a
                // recycled view thus carries its newest request, and the callback holds the same
                // view and path for a later load.
                photoViewHolder.thumbnail.setTag(thumbPath);
                BitmapDrawable cachedBitmap = imageCache.getBitmap(thumbPath, callback);
                // On a cache hit the image is shown at once and the tag is cleared, since no load
                // is left waiting for this view.
                if (cachedBitmap != null) {
                    photoViewHolder.thumbnail.setImageDrawable(cachedBitmap);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself; the parent is
            // passed only so the layout parameters resolve.
            View entryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(entryView, thumbnailSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int size, PhotoClickListener callback) {
                super(itemView);
                clickListener = callback;
                itemView.setOnClickListener(this);
                // Without either action there is nothing to show, so no context menu listener is
                // registered and a long press does nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // A size-by-size square sets the thumbnail to the column width computed in
                    // onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick (View v) {
                if (clickListener != null) {
                    // The position is read at click time, so it follows insertions and removals;
                    // it can be RecyclerView.NO_POSITION (-1) while a layout is pending, and it is
                    // passed on as is.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Each item's group id names its action, and its item id carries the position that
                // onContextItemSelected will read back.
                int groupID = 0;
                if (wallpaperEnabled) {
                    groupID = 1;
                    menu.add(groupID, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    groupID = 3;
                    menu.add(groupID, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAds(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after the superclass teardown; this matches the single registration in
        // onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array means the request was interrupted; a refusal leaves the
                // photo unset without a message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setWallpaper(pendingPosition);

                }
                // Returning here keeps code 2 from reaching the superclass, which handles all
                // other codes.
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // This layout supplies the recycler and contentAdLayout views that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * An inner class rather than a static one, so it can read and clear the activity's
     * wallpaperPending flag.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change while the flag is set, even one made by another app, shows the
            // toast once and clears the flag, so later changes stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
