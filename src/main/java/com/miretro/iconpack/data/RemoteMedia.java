/*
 * Caches a remote image under a name derived from its address and decodes it scaled down. fetch
 * returns the saved file when present and otherwise downloads it once. bitmap reads the dimensions
 * first, then decodes with a power-of-two sample size.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/** Remote images, downloaded once into the cache and decoded near the size asked for. */
public final class RemoteMedia {
    /**
     * 20 MiB, the largest body download accepts here.
     */
    private static final long MAX_BYTES = 20L * 1024 * 1024;

    private RemoteMedia() {}

    public static File fetch(Context context, String url) throws IOException {
        File directory = new File(context.getCacheDir(), "remote-media");
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create media folder");
        File file = new File(directory, RemoteFiles.key(url));
        if (file.isFile()) return file;
        File temporary = File.createTempFile("media-", ".tmp", directory);
        try {
            RemoteFiles.download(url, temporary, MAX_BYTES);
            RemoteFiles.replace(temporary, file);
            return file;
        } finally {
            // After a successful rename the temporary file is gone and this delete does nothing;
            // after a failure it removes the partial download.
            temporary.delete();
        }
    }

    /** Halves the size until the larger side is at most twice targetPx; fails when it can't decode. */
    public static Bitmap bitmap(File file, int targetPx) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > targetPx * 2) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // If the bounds could not be read, the sizes are -1, the loop does not run, and a null
        // decode ends here.
        if (bitmap == null) throw new IOException("Cannot decode " + file.getName());
        return bitmap;
    }
}
