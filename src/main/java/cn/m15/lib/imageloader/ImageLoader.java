/*
 * bind records the URL each view wants, then serves from the memory cache or queues a load on a
 * three-thread pool. load reads the file cache, downloading first if needed, and keeps the decoded
 * bitmap; the result is posted to the main thread. A late result is dropped unless the view still
 * maps to the same URL.
 */
package cn.m15.lib.imageloader;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds remote images to ImageViews. A bitmap already in memory is set at once (OK); otherwise it
 * is loaded in the background, from the file cache or the network, and set only if the view is
 * still bound to that URL. Downloads are kept in the file cache and their bytes added to the
 * "load_image" traffic counter.
 */
public final class ImageLoader {

    public static enum BindResult {OK, LOADING, ERROR}

    /** Told when a bound image has been set. */
    public interface Callback {
        void onImageLoaded(ImageView view, String url);
    }

    private static final String TAG = "ImageLoader";
    private static final String LOAD_IMAGE = "load_image";
    /**
     * Counts entries, not bytes: the forty most recently used bitmaps stay, whatever their size.
     */
    private static final int MEMORY_CACHE_SIZE = 40;

    private final SharedPreferences mPrefs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * Weak keys let a discarded ImageView lose its binding without an explicit unbind.
     */
    private final Map<ImageView, String> mBindings = new WeakHashMap<ImageView, String>();
    /**
     * Access order (true) makes get count as use, so removeEldestEntry evicts the least recently
     * used entry; the 41st put drops the entry untouched longest.
     */
    private final Map<String, Bitmap> mCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MEMORY_CACHE_SIZE;
        }
    };

    public ImageLoader(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /**
     * Must be called on the UI thread.
     */
    public BindResult bind(final ImageView view, final String url, final Callback callback) {
        // Recorded before the null check, so binding null also makes any pending result for this
        // view be dropped.
        mBindings.put(view, url);
        if (url == null) {
            return BindResult.ERROR;
        }
        Bitmap bitmap;
        synchronized (mCache) {
            bitmap = mCache.get(url);
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return BindResult.OK;
        }
        mExecutor.execute(new Runnable() {
            public void run() {
                final Bitmap loaded = load(url);
                // A failed load leaves the view as the caller set it and never calls the callback.
                if (loaded == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        // Checked on the main thread, where bind also writes, so the map is never
                        // read and written at once.
                        if (url.equals(mBindings.get(view))) {
                            view.setImageBitmap(loaded);
                            if (callback != null) {
                                callback.onImageLoaded(view, url);
                            }
                        }
                    }
                });
            }
        });
        return BindResult.LOADING;
    }

    /**
     * The cache file name that GeneralUtil.isURLFileExist checks.
     */
    private static File cacheFile(String url) {
        // Slashes and colons become underscores, so a:b/c is stored as a_b_c under .imageloader in
        // external storage.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.imageloader/"
                + url.replace('/', '_').replace(':', '_'));
    }

    private Bitmap load(String url) {
        try {
            File file = cacheFile(url);
            // Nothing here deletes cache files: once a file exists, that URL is never downloaded
            // again.
            if (!file.exists()) {
                InputStream in = new URL(url).openStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1;) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                bytes.writeTo(out);
                out.close();
                synchronized (mPrefs) {
                    // Adds this download's size to the running total. Synchronized on mPrefs so
                    // two pool threads cannot read the same old total and lose one addition.
                    mPrefs.edit().putLong(LOAD_IMAGE, mPrefs.getLong(LOAD_IMAGE, 0L) + bytes.size()).commit();
                }
            }
            Bitmap bitmap = new BitmapContentHandler().getContent(file.toURI().toURL().openConnection());
            synchronized (mCache) {
                mCache.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Could not load " + url, e);
            return null;
        }
    }
}
