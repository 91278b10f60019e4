/*
 * Shows one pack item in a scrolling detail screen, laid out according to the destination passed
 * in (icons, wallpapers, widgets or other links). Wallpapers are parsed from a JSON intent extra
 * and their image is fetched remotely on a single background worker. Every other item comes from
 * the repository and shows a bundled asset image. For wallpapers, loadRemote must succeed before
 * set and download are enabled, with busy and remoteFile gating them, and each worker result is
 * posted back to the UI thread. Saving goes through the system document picker, and the bytes are
 * copied in onActivityResult.
 */
package com.miretro.iconpack;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.data.RemoteMedia;
import com.miretro.iconpack.data.WallpaperRepository;
import com.miretro.iconpack.ui.AssetImages;
import com.miretro.iconpack.widgets.BasicWidgetProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class DetailActivity extends ScreenActivity {
    /**
     * Request code for the document picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int SAVE = 20;
    private JSONObject item;
    private Destination destination;
    /**
     * Only the wallpaper branch creates retry, apply and save; updateActions null-checks the last
     * two, but loadRemote assumes retry exists.
     */
    private ImageView preview; private TextView status, apply, save, retry;
    /**
     * Cached image from the last successful fetch; null while loading or after a failure, which
     * blocks set and download.
     */
    private File remoteFile;
    /**
     * True while a fetch or wallpaper set is running; read and written only on the UI thread.
     */
    private boolean busy;
    /**
     * One thread, so fetch, set and save jobs run one at a time in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        destination = destination(Destination.ICONS);
        if (destination == Destination.WALLPAPERS) {
            // A missing or malformed extra leaves item null, which leads to the "Content
            // unavailable" screen below.
            try { item = WallpaperRepository.normalize(new JSONObject(getIntent().getStringExtra("remote_item"))); } catch (Exception ignored) {}
        } else item = repository.find(destination, getIntent().getStringExtra("item_id"));
        shell(item == null ? "Preview unavailable" : PackRepository.title(item), repository.name());
        LinearLayout body = scrolling();
        // Returning here means every later line can assume item is non-null.
        if (item == null) { ui.add(body, ui.empty("Content unavailable", "Return to the collection and select an item.", null), 0); return; }
        LinearLayout phone = ui.panel(false); preview = new ImageView(this); preview.setContentDescription(PackRepository.title(item)); preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The preview is 200 dp tall for icons and 300 dp for everything else.
        phone.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(destination == Destination.ICONS ? 200 : 300))); ui.add(body, phone, 0);
        status = ui.muted("", 12); ui.add(body, status, 12);
        if (!item.optString("status").isEmpty()) ui.add(body, ui.eyebrow(item.optString("status")), 8);
        if (!item.optString("description").isEmpty()) ui.add(body, ui.text(item.optString("description"), 14, false), 10);
        if (!item.optString("category").isEmpty()) ui.add(body, ui.eyebrow(item.optString("category")), 8);
        if (destination == Destination.WALLPAPERS) {
            if (!item.optString("author").isEmpty()) ui.add(body, ui.muted("By " + item.optString("author"), 12), 7);
            if (!item.optString("updatedAt").isEmpty()) ui.add(body, ui.muted("Updated " + item.optString("updatedAt"), 11), 5);
            retry = ui.action("RETRY PREVIEW →", false, this::loadRemote); ui.add(body, retry, 5);
            apply = ui.action("SET WALLPAPER", true, this::chooseWallpaperTarget); apply.setTag("wallpaper_apply"); ui.add(body, apply, 12);
            save = ui.action("DOWNLOAD →", false, this::saveImage); save.setTag("wallpaper_download");
            // Download is offered when there is no wallpaperOptions object, or when allowDownload
            // is absent (default true) or true.
            if (repository.pack.optJSONObject("wallpaperOptions") == null || repository.pack.optJSONObject("wallpaperOptions").optBoolean("allowDownload", true)) ui.add(body, save, 3);
            // Called after retry is created, because loadRemote hides it.
            loadRemote();
		} else {
			AssetImages.load(this, preview, item.optString("image"), 1024);
			status.setText(AssetImages.dimensions(this, item.optString("image")));
			if (destination == Destination.ICONS) {
				ui.add(body, ui.muted("Part of " + repository.name() + ". Launcher coverage has not been verified.", 12), 8);
				ui.add(body, ui.action("APPLY THIS PACK →", false, () -> Navigator.open(this, Destination.APPLY)), 10);
			} else if (destination == Destination.WIDGETS) {
                String mode = item.optString("integrationState");
                if ("BUILT_IN".equals(mode)) {
                    String variant = item.optString("type");
                    // The static image preview is replaced by the live widget layout that the
                    // provider builds.
                    phone.removeAllViews();
                    RemoteViews remote = BasicWidgetProvider.views(this, variant);
                    phone.addView(remote.apply(this, phone), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(120)));
                    status.setText("Functional Android widget · " + variant);
                    TextView add = ui.action("ADD TO HOME SCREEN →", true, () -> {
                        AppWidgetManager manager = AppWidgetManager.getInstance(this);
                        // Pinning needs API 26 and launcher support; the RemoteViews is passed as
                        // the pin preview. A false return means the request was not accepted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isRequestPinAppWidgetSupported()) {
                            Bundle options = new Bundle(); options.putParcelable("appWidgetPreview", remote);
                            if (!manager.requestPinAppWidget(new ComponentName(this, BasicWidgetProvider.provider(variant)), options, null)) feedback("Open your launcher's Widgets picker to add this widget.");
                        } else feedback("Long-press your launcher Home screen, choose Widgets, then " + repository.name() + ".");
                    });
                    add.setTag("widget_pin"); ui.add(body, add, 12);
                } else status.setText("WEATHER_UNCONFIGURED".equals(mode) ? "Preview only · weather source not configured" : "FUNCTIONAL_PAYLOAD_PRESENT".equals(mode) ? "Static preview · supplied payload not integrated" : "Static preview · not an installed Android widget");
			} else {
				String url = item.optString("url");
				// The button appears only when Navigator.safeUrl accepts the URL, and a failed
				// open shows feedback instead.
				if (Navigator.safeUrl(url)) ui.add(body, ui.action("VIEW / GET ↗", true, () -> { if (!Navigator.external(this, url)) feedback("No app available to open this link."); }), 16);
			}
		}
    }

    private void loadRemote() {
        // Clearing remoteFile and disabling actions first stops a retry from acting on a stale
        // file while the new fetch runs.
        if (busy) return; busy = true; remoteFile = null; updateActions(false); status.setText("Loading full-resolution image…"); retry.setVisibility(View.GONE);
        // Any exception leaves the bitmap null, which the UI step treats as failure. Results are
        // copied into final locals for the lambda.
        worker.execute(() -> { Bitmap b = null; File f = null; try { f = RemoteMedia.fetch(getApplicationContext(), item.optString("imageUrl")); b = RemoteMedia.bitmap(f, 1600); } catch (Exception ignored) {} Bitmap loaded=b; File loadedFile=f; runOnUiThread(() -> {
            // If the activity is already finishing, the result is dropped without touching views.
            if (isFinishing() || isDestroyed()) return; busy = false;
            if (loaded == null) { status.setText("Couldn't load the wallpaper. Check your connection and retry."); retry.setVisibility(View.VISIBLE); return; }
            // Reads only the file header so the status shows the source pixel size rather than
            // that of the bitmap produced with the 1600 limit.
            remoteFile = loadedFile; preview.setImageBitmap(loaded); BitmapFactory.Options info = new BitmapFactory.Options(); info.inJustDecodeBounds = true; BitmapFactory.decodeFile(loadedFile.getAbsolutePath(), info); status.setText(info.outWidth + " × " + info.outHeight + " px"); updateActions(true); }); });
    }

    private void chooseWallpaperTarget() {
        // Taps are ignored until a load has succeeded and no job is running.
        if (remoteFile == null || busy) return;
        WallpaperManager manager = WallpaperManager.getInstance(this);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported()) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed())) { feedback("Wallpaper changes aren't supported on this device."); return; }
        // API 24 and later offers home, lock or both; older devices get a single choice.
        String[] targets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new String[]{"Home screen", "Lock screen", "Home and lock screens"} : new String[]{"Set wallpaper"};
        new AlertDialog.Builder(this).setTitle("Set wallpaper").setItems(targets, (d, which) -> {
            // The index maps to flags: 0 → system, 1 → lock, 2 → both. Before API 24 only index 0
            // exists, and the flag is unused because the plain setStream call runs.
            int flag = which == 0 ? WallpaperManager.FLAG_SYSTEM : which == 1 ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
            busy = true; updateActions(false); status.setText("Setting wallpaper…");
            // Re-fetches by URL instead of reading remoteFile. On API 24 and later it uses a null
            // crop hint with backup allowed, and any failure reports the retry message.
            worker.execute(() -> { boolean ok = false; try (InputStream in = new FileInputStream(RemoteMedia.fetch(getApplicationContext(), item.optString("imageUrl")))) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) manager.setStream(in, null, true, flag); else manager.setStream(in); ok = true; } catch (Exception ignored) {} boolean success=ok; runOnUiThread(() -> { if (isDestroyed()) return; busy = false; updateActions(true); status.setText(success ? "Wallpaper set" : "Couldn't set wallpaper. Please try again."); }); });
        }).setNegativeButton("Cancel", null).show();
    }

    private void saveImage() {
        if (remoteFile == null) return;
        BitmapFactory.Options info = new BitmapFactory.Options(); info.inJustDecodeBounds = true; BitmapFactory.decodeFile(remoteFile.getAbsolutePath(), info);
        // Falls back to PNG when the header gives no type. For example, image/jpeg → .jpg,
        // image/webp → .webp, anything else → .png.
        String mime = info.outMimeType == null ? "image/png" : info.outMimeType; String ext = mime.equals("image/jpeg") ? ".jpg" : mime.equals("image/webp") ? ".webp" : ".png";
        // Replaces every character that is not a letter, digit, space, underscore or hyphen, so
        // "Dusk/Blue" becomes "Dusk_Blue".
        String name = item.optString("title", "wallpaper").replaceAll("[^\\p{L}\\p{N} _-]", "_");
        // The chosen URI comes back through onActivityResult under SAVE.
        try { startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mime).putExtra(Intent.EXTRA_TITLE, name + ext), SAVE); } catch (ActivityNotFoundException e) { feedback("No file picker available on this device."); }
    }

    /**
     * Disabled buttons are also dimmed to 45% opacity so their state is visible.
     */
    private void updateActions(boolean enabled) { for (TextView v : new TextView[]{save, apply}) if (v != null) { v.setEnabled(enabled); v.setAlpha(enabled ? 1f : .45f); } }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        // Other request codes, cancelled pickers and results without a URI are ignored.
        super.onActivityResult(req, res, data); if (req != SAVE || res != RESULT_OK || data == null || data.getData() == null) return;
        // Copies the fetched file to the picked URI in 16 KB chunks, opened in "w" mode. A null
        // output stream is treated as failure.
        Uri out = data.getData(); String url = item.optString("imageUrl"); worker.execute(() -> { boolean ok = false; try (InputStream in = new FileInputStream(RemoteMedia.fetch(getApplicationContext(), url)); OutputStream os = getContentResolver().openOutputStream(out, "w")) { if (os == null) throw new IOException(); byte[] buf=new byte[16_384]; int r; while ((r=in.read(buf)) != -1) os.write(buf,0,r); ok=true; } catch (Exception ignored) {} boolean saved=ok; runOnUiThread(() -> { if (!isDestroyed()) feedback(saved ? "Wallpaper saved" : "Couldn't save the wallpaper. Try again."); }); });
    }
    /**
     * shutdownNow interrupts any running job, and the posted callbacks check isDestroyed before
     * touching the UI.
     */
    @Override protected void onDestroy() { worker.shutdownNow(); super.onDestroy(); }
}
