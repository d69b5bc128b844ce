/*
 * Lazily loads thumbnail bitmaps into ImageViews through a singleton with three tiers: a memory
 * cache, files named by FileCache, and an HTTP download into that file. displayImage records which
 * URL each view now wants, then either sets a cached bitmap at once or queues a BitmapLoadTask on
 * a two-thread pool. loadBitmap reads the file cache first and downloads only on a miss.
 * ImageDisplayTask calls isRequestCurrent to drop results for views since reused for another URL.
 */
package com.pridelin.recommand.down;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.pridelin.youbacompass.R;

public final class ImageLoader {
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let destroyed views drop out of the map; the synchronized wrapper serializes
     * access from different threads.
     */
    private Map imageViewTags = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Bound to the looper of the thread that first calls getInstance.
     */
    Handler handler = new Handler();
    ExecutorService executor;
    final int placeholderRes;
    FileCache fileCache;
    /**
     * Not synchronized; the context from the first call is the one kept.
     */
    static ImageLoader instance;
    Context context;

    private ImageLoader(Context context) {
        super();
        placeholderRes = R.drawable.icon;
        fileCache = new FileCache(context);
        executor = Executors.newFixedThreadPool(2);
        this.context = context;
    }

    private static Bitmap decodeSampledFile(File file) {
        try {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the image dimensions, without allocating pixels.
                opts.inJustDecodeBounds = true;
                FileInputStream fis = new FileInputStream(file);
                BitmapFactory.decodeStream(fis, null, opts);
                fis.close();
                int scale = 1;
                int IMAGE_MAX_SIZE = 70;
                // scale doubles while both halved dimensions stay at least 70 px. For 300×200, the
                // halving to 150×100 passes and 75×50 fails, so scale is 2 and the image decodes
                // at about 150×100.
                for (int oW = opts.outWidth, oH = opts.outHeight; oW / 2 >= IMAGE_MAX_SIZE
                        && oH / 2 >= IMAGE_MAX_SIZE; scale *= 2) {
                    oW /= 2;
                    oH /= 2;
                }

                Bitmap bmp = null;
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = scale;
                // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
                option.inPreferredConfig = Bitmap.Config.RGB_565;
                fis = new FileInputStream(file);
                try {
                    bmp = BitmapFactory.decodeStream(fis, null, option);
                } catch (OutOfMemoryError e) {
                    // After running out of memory it gives a gc hint and retries with scale + 1,
                    // twice, then returns null.
                    System.gc();
                    try {
                        fis.close();
                        fis = new FileInputStream(file);
                        option.inSampleSize = scale + 1;
                        option.inJustDecodeBounds = false;
                        option.inPreferredConfig = Bitmap.Config.RGB_565;
                        bmp = BitmapFactory.decodeStream(fis, null, option);
                    } catch (OutOfMemoryError e2) {
                        System.gc();
                        try {
                            fis.close();
                            fis = new FileInputStream(file);
                            option.inSampleSize = scale + 1;
                            option.inJustDecodeBounds = false;
                            option.inPreferredConfig = Bitmap.Config.RGB_565;
                            bmp = BitmapFactory.decodeStream(fis, null, option);
                        } catch (OutOfMemoryError e3) {
                            bmp = null;
                            System.gc();
                        }
                    }
                }
                fis.close();
                return bmp;
            } catch (FileNotFoundException e) {
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    Bitmap loadBitmap(String url) {
        File bmpFile = null;
        bmpFile = fileCache.getCacheFile(url);
        // A missing or undecodable cache file gives null, which signals that the image must be
        // downloaded.
        Bitmap bitmap = decodeSampledFile(bmpFile);
        if (bitmap == null) {
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setConnectTimeout(30*1000);
                conn.setReadTimeout(30*1000);
                conn.setInstanceFollowRedirects(true);
                // The response is written straight into the cache file, so a later call for this
                // URL decodes it from disk.
                try (InputStream istream = conn.getInputStream(); OutputStream ostream = new FileOutputStream(bmpFile)) {
                    StreamUtils.copy(istream, ostream);
                } finally {
                    conn.disconnect();
                }
                bitmap = decodeSampledFile(bmpFile);
            } catch (Throwable e) {
                e.printStackTrace();
                // Any error deletes the possibly partial file so it is not reused; an
                // out-of-memory error also empties the memory cache.
                bmpFile.delete();
                if (e instanceof OutOfMemoryError) {
                    memoryCache.clear();
                }
                bitmap = null;
            }
        }
        return bitmap;
    }

    public static ImageLoader getInstance(Context c) {
        if (instance == null)
            instance = new ImageLoader(c);
        return instance;
    }

    // 返回 true 表示该 ImageView 已没有对应的 url 或已被用于另一个 url
    final boolean isRequestCurrent(ImageRequest request) {
        String tag = (String) imageViewTags.get(request.imageView);
        // True means stale: the view has no URL recorded or is now bound to a different one, and
        // callers then skip setting the bitmap.
        return tag == null || !tag.equals(request.url);
    }

    public final void displayImage(String url, ImageView imageView) {
        // Recording the URL first makes any load still pending for this view's previous URL stale.
        imageViewTags.put(imageView, url);
        Bitmap bmp = memoryCache.get(url);
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        } else {
            ImageRequest request = new ImageRequest(this, url, imageView);
            // On a cache miss, loading runs off the calling thread on the two-thread pool.
            executor.submit(new BitmapLoadTask(this, request));
        }
    }
}
