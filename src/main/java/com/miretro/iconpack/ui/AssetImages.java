/*
 * Turns pack images into bitmaps near a requested pixel size, from an https source through
 * RemoteMedia or from a bare asset name opened through PackAssets, and binds them to ImageViews
 * off the main thread. load tags the view with "name:target" and serves a hit from a shared LRU
 * cache. On a miss it decodes on a two-thread pool, caches the result and posts it to the main
 * thread, setting it only if the view still carries the same tag. dimensions reads just the image
 * header to build a size string.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.miretro.iconpack.data.RemoteMedia;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AssetImages {
    private static final ExecutorService WORK = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The cap is 12 MiB of pixel data because sizeOf counts bytes; a 256×256 bitmap at the default
     * ARGB_8888 takes 262,144 bytes, so about 48 of them fit.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(12 * 1024 * 1024) {
        @Override protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
    };
    private AssetImages() {}

    public static Bitmap decode(Context context, String name, int target) {
        if (name != null && name.startsWith("https://"))
            try { return RemoteMedia.bitmap(RemoteMedia.fetch(context, name), target); }
            catch (Exception ignored) { return null; }
        // Null names and names holding either path separator return null, so only flat asset names
        // reach PackAssets.
        if (name == null || name.contains("/") || name.contains("\\")) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options(); bounds.inJustDecodeBounds = true;
            try (InputStream input = PackAssets.open(context, name)) { BitmapFactory.decodeStream(input, null, bounds); }
            // Halve until the larger side is at most twice the requested size.
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > target * 2) sample *= 2;
            // The stream is opened a second time because the bounds pass has consumed the first
            // one. Example: a 2000 px side with target 256 gives sample 4, since 2000 and 1000
            // exceed 512 and 500 does not; a failed bounds read leaves sample at 1.
            BitmapFactory.Options options = new BitmapFactory.Options(); options.inSampleSize = sample;
            try (InputStream input = PackAssets.open(context, name)) { return BitmapFactory.decodeStream(input, null, options); }
        } catch (Exception ignored) { return null; }
    }
    public static String dimensions(Context context, String name) {
        try (InputStream input = PackAssets.open(context, name)) {
            BitmapFactory.Options o = new BitmapFactory.Options(); o.inJustDecodeBounds = true; BitmapFactory.decodeStream(input, null, o);
            // A width of zero or less means the header could not be read, which yields an empty
            // string.
            return o.outWidth > 0 ? o.outWidth + " × " + o.outHeight + " px" : "";
        } catch (Exception ignored) { return ""; }
    }
    public static void load(Context context, ImageView view, String name, int target) {
        // The tag is set and the old drawable cleared before the cache check, so a recycled view
        // drops any pending result for its previous key and shows no stale image.
        final String key = name + ":" + target; view.setTag(key); view.setImageDrawable(null);
        Bitmap cached = CACHE.get(key); if (cached != null) { view.setImageBitmap(cached); return; }
        // The application context and a weak view reference keep the queued task from holding an
        // activity or view in memory.
        final Context app = context.getApplicationContext(); final WeakReference<ImageView> ref = new WeakReference<>(view);
        WORK.execute(() -> {
            // A null result is never cached, so a failed decode is tried again on the next load.
            Bitmap bitmap = decode(app, name, target); if (bitmap == null) return;
            CACHE.put(key, bitmap); MAIN.post(() -> { ImageView imageView = ref.get(); if (imageView != null && key.equals(imageView.getTag())) imageView.setImageBitmap(bitmap); });
        });
    }
}
