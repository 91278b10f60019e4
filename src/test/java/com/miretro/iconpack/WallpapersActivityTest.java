/*
 * Robolectric tests for the wallpaper feed. The feed is served over HTTPS by a local stub on port
 * 8443 from stubs/server/www, which is started before each test and stopped after it. One test
 * walks the list, the search, the detail screen, setting the lock screen wallpaper and saving the
 * image through the document picker. The other stops the stub to check the error state, the retry
 * and the fallback to the last saved collection.
 */
package com.miretro.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.miretro.iconpack.stubs.StubServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpapersActivityTest {
    private HttpsServer server;

    @Before public void serve() throws Exception { server = StubServer.start(8443, Paths.get("stubs/server/www")); }

    @After public void stop() { if (server != null) server.stop(0); }

    @Test
    public void wallpaperFromTheFeedIsPreviewedSetAndDownloaded() throws Exception {
        WallpapersActivity wallpapers = Robolectric.buildActivity(WallpapersActivity.class,
                CollectionActivityTest.open(WallpapersActivity.class, Destination.WALLPAPERS)).setup().get();
        // The trailing newline makes this the whole count line, not "4 WALLPAPERS · SAVED".
        Screens.await(() -> Screens.texts(wallpapers).contains("4 WALLPAPERS\n"));
        ((EditText) Screens.tagged(wallpapers, "wallpaper_search")).setText("minimal");
        assertTrue(Screens.texts(wallpapers).contains("2 OF 4 WALLPAPERS"));
        GridView grid = Screens.tagged(wallpapers, "wallpaper_grid");
        // Position 0 is the first of the two "minimal" matches, and no row view is needed for the
        // click.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(wallpapers).getNextStartedActivity();

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertTrue(Screens.texts(detail).contains("Teal Tile"));
        // The pixel size appears only after the image has loaded in the background.
        Screens.await(() -> Screens.texts(detail).contains("360 × 640 px"));
        Screens.tap(detail, "SET WALLPAPER");
        AlertDialog targets = (AlertDialog) ShadowDialog.getLatestDialog();
        // With item 1 chosen, the later asserts expect a lock screen bitmap and no system one.
        shadowOf(targets).clickOnItem(1);
        Screens.await(() -> Screens.texts(detail).contains("Wallpaper set"));
        WallpaperManager manager = WallpaperManager.getInstance(detail);
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        Screens.tap(detail, "DOWNLOAD");
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The suggested file name is the wallpaper's title plus ".png".
        assertEquals("Teal Tile.png", picker.getStringExtra(Intent.EXTRA_TITLE));
        Uri document = Uri.parse("content://documents/teal");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver writes anything sent to this URI into the in-memory buffer.
        shadowOf(detail.getContentResolver()).registerOutputStream(document, saved);
        // This stands in for the document picker returning the chosen document.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        Screens.await(() -> saved.size() > 0);
        // The saved bytes must equal the served file exactly, so the image is stored without
        // re-encoding.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/www/images/teal-tile.png")), saved.toByteArray()));
    }

    @Test
    public void aStoppedFeedShowsTheSavedCopyOrRetry() throws Exception {
        // The feed is down before the first load in this test, so the screen has only its error
        // state and a retry control.
        server.stop(0);
        server = null;
        WallpapersActivity first = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        Screens.await(() -> Screens.texts(first).contains("Wallpapers unavailable"));
        Screens.tagged(first, "wallpaper_retry");
        server = StubServer.start(8443, Paths.get("stubs/server/www"));
        // The stub is restarted on the same port and path, so RETRY reaches the same feed again.
        Screens.tap(first, "RETRY");
        Screens.await(() -> Screens.texts(first).contains("4 WALLPAPERS\n"));
        server.stop(0);
        server = null;
        // A new screen with the feed down again falls back to the collection loaded before. It
        // shows a notice instead of the unavailable state.
        WallpapersActivity later = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        Screens.await(() -> Screens.texts(later).contains("4 WALLPAPERS · SAVED"));
        assertTrue(Screens.texts(later).contains("Couldn't refresh. Showing the last saved collection."));
        assertFalse(Screens.texts(later).contains("Wallpapers unavailable"));
    }
}
