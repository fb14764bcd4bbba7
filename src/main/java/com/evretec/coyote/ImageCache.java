package com.evretec.coyote;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images from the APK assets, decoded off the main thread and kept in memory for the application.
 */
final class ImageCache {

    private static ImageCache instance;

    private final Context application;
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final LruCache<String, BitmapDrawable> bitmaps =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageCache(Context application) {
        this.application = application;
    }

    static synchronized ImageCache getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new ImageCache(application);
        }
        return instance;
    }

    /**
     * Returns the image at the asset path when it is in memory. Otherwise returns null and decodes
     * it on a background thread, then caches it and hands it to the callback on the main thread.
     */
    BitmapDrawable getBitmap(final String path, final ImageLoadCallback callback) {
        BitmapDrawable cached = bitmaps.get(path);
        if (cached == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    final BitmapDrawable loaded = decode(path);
                    if (loaded != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bitmaps.put(path, loaded);
                                callback.onImageLoaded(loaded);
                            }
                        });
                    }
                }
            });
        }
        return cached;
    }

    private BitmapDrawable decode(String path) {
        try (InputStream stream = application.getAssets().open(path)) {
            return new BitmapDrawable(application.getResources(), BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
