/*
 * Loads a remote image off the main thread on a shared two-thread pool and applies it on the main
 * thread. A fresh token in the view's tag lets a later load on the same view discard the results
 * of earlier ones.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.miretro.iconpack.data.RemoteMedia;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background fetch and decode of remote images into an ImageView. */
public final class RemoteImage {
    private static final ExecutorService WORK = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private RemoteImage(){}

    public static void load(Context context, ImageView view, String url, Runnable unavailable) {
        // Clearing the image and replacing the tag marks this request as current, and any tag the
        // view held before is lost.
        view.setImageDrawable(null); Object token=new Object(); view.setTag(token);
        WeakReference<ImageView> reference=new WeakReference<>(view);
        Context app=context.getApplicationContext();
        WORK.execute(() -> {
            ImageView target=reference.get();
            // Skips the fetch when the view was collected or has already been reused for another
            // load.
            if(target==null || target.getTag()!=token) return;
            // Any fetch or decode exception becomes null, and null runs the unavailable callback
            // on the main thread if the view is still current.
            Bitmap loaded; try{ loaded=RemoteMedia.bitmap(RemoteMedia.fetch(app,url),640); }
            catch(Exception e){ loaded=null; }
            Bitmap output=loaded;
            MAIN.post(() -> {
                ImageView current=reference.get();
                if(current==null || current.getTag()!=token) return;
                if(output!=null) current.setImageBitmap(output);
                else unavailable.run();
            });
        });
    }
}
