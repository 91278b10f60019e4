/*
 * Checks, under Robolectric, the parsing, fallback and download rules of the wallpaper feed, the
 * watch-face catalog and the shared file download. The repositories are built with a lambda
 * fetcher taking (url, file, max). It writes the text in a one-element served array into the
 * target file, or throws. Each test changes that array between loads to switch what is served,
 * then checks whether the saved copy is kept. The download test instead starts the local HTTPS
 * stub server on port 8443 over a temporary folder and stops it in a finally block.
 */
package com.miretro.iconpack.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miretro.iconpack.Navigator;
import com.miretro.iconpack.stubs.StubServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the feeds, the catalog and their downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A minimal catalog face in the id/name/image form; the catalog test expects its name to come
     * back as title, and listing it twice makes a catalog invalid.
     */
    private static final String FACE = "{\"id\":\"a\",\"name\":\"A\",\"image\":\"https://h/a.png\"}";

    @Test
    public void onlyHttpsWithAHostIsSafe() {
        assertTrue(Navigator.safeUrl("https://localhost:8443/x.json"));
        for (String unsafe : new String[] {null, "", "http://localhost/x", "https://", "https:///path", "file:///sdcard/x", "javascript:alert(1)"}) {
            assertFalse(unsafe, Navigator.safeUrl(unsafe));
        }
    }

    @Test
    public void wallpaperEntriesAreNormalizedAndTheFeedValidated() throws Exception {
        // The aliased form: name becomes title, thumbUrl is taken over thumbnail for thumbnailUrl,
        // and url becomes imageUrl. With no id given, the id is derived from the image url through
        // RemoteFiles.key, so the same image always gets the same id.
        JSONObject aliased = WallpaperRepository.normalize(new JSONObject(
                "{\"name\":\"Dusk\",\"thumbUrl\":\"https://h/t.png\",\"thumbnail\":\"https://h/other.png\",\"url\":\"https://h/full.png\"}"));
        assertEquals("Dusk", aliased.getString("title"));
        assertEquals("https://h/t.png", aliased.getString("thumbnailUrl"));
        assertEquals("https://h/full.png", aliased.getString("imageUrl"));
        assertEquals(RemoteFiles.key("https://h/full.png"), aliased.getString("id"));
        // When fullResolutionUrl is present it replaces imageUrl, here big.png over s.png.
        assertEquals("https://h/big.png", WallpaperRepository.normalize(new JSONObject(
                "{\"id\":\"1\",\"title\":\"T\",\"thumbnailUrl\":\"https://h/t.png\",\"imageUrl\":\"https://h/s.png\",\"fullResolutionUrl\":\"https://h/big.png\"}"))
                .getString("imageUrl"));
        // Rejected in turn: a blank title, a numeric rather than string id, and an http thumbnail
        // even though imageUrl is https.
        for (String bad : new String[] {"{\"id\":\"1\",\"title\":\" \",\"thumbnailUrl\":\"https://h/t.png\"}",
                "{\"id\":1,\"title\":\"T\",\"thumbnailUrl\":\"https://h/t.png\"}",
                "{\"id\":\"1\",\"title\":\"T\",\"thumbnailUrl\":\"http://h/t.png\",\"imageUrl\":\"https://h/i.png\"}"}) {
            assertThrows(bad, JSONException.class, () -> WallpaperRepository.normalize(new JSONObject(bad)));
        }
        String entry = "{\"name\":\"A\",\"url\":\"https://h/a.png\",\"thumbUrl\":\"https://h/t.png\"}";
        // A repeated url in the name/url form keeps the first; any other repeated id rejects the feed.
        assertEquals(1, WallpaperRepository.parse("[" + entry + "," + entry + "]").size());
        String withId = "{\"id\":\"x\",\"title\":\"A\",\"thumbnailUrl\":\"https://h/t.png\",\"imageUrl\":\"https://h/a.png\"}";
        // In the object form under the wallpapers key, two entries with id x make parse throw
        // rather than drop one.
        assertThrows(JSONException.class, () -> WallpaperRepository.parse("{\"wallpapers\":[" + withId + "," + withId + "]}"));
        // An object whose only key is an empty items array is rejected, not read as an empty feed.
        assertThrows(JSONException.class, () -> WallpaperRepository.parse("{\"items\":[]}"));
        // The array holds 5001 bare zeros, so the throw may come from the count or from the
        // entries not being objects.
        assertThrows(JSONException.class, () -> WallpaperRepository.parse(new JSONArray(Collections.nCopies(5001, 0)).toString()));
    }

    @Test
    public void wallpaperLoadFallsBackToTheLastFeedThatParsed() throws Exception {
        String feed = "{\"wallpapers\":[{\"id\":\"x\",\"title\":\"A\",\"thumbnailUrl\":\"https://h/t.png\",\"imageUrl\":\"https://h/a.png\"}]}";
        String[] served = {feed};
        // The fake fetcher checks that feed loads ask for a 2 MiB cap (2097152 = 2 × 1024 × 1024).
        // It throws IOException while served[0] is null, to act as being offline.
        WallpaperRepository repository = new WallpaperRepository(RuntimeEnvironment.getApplication(), (url, file, max) -> {
            assertEquals(2097152L, max);
            if (served[0] == null) throw new IOException("offline");
            Files.writeString(file.toPath(), served[0]);
        });
        WallpaperRepository.Result fresh = repository.load("https://h/feed.json");
        assertEquals(1, fresh.items.size());
        assertFalse(fresh.cached);
        // The only entry lacks a title and urls, so validation fails and load returns the last
        // good items (id x) marked cached instead of an error.
        served[0] = "{\"wallpapers\":[{\"id\":\"broken\"}]}";
        WallpaperRepository.Result invalid = repository.load("https://h/feed.json");
        assertTrue(invalid.cached);
        assertEquals("x", invalid.items.get(0).getString("id"));
        // Being offline also falls back to the saved copy for the same URL.
        served[0] = null;
        assertTrue(repository.load("https://h/feed.json").cached);
        // The other URL has no saved copy, so the result is empty and carries the connection
        // message; saved copies are kept per feed URL.
        WallpaperRepository.Result none = repository.load("https://h/other.json");
        assertTrue(none.items.isEmpty());
        assertEquals("Couldn't load wallpapers. Check your connection and try again.", none.message);
        // An http feed address gives the invalid-address message rather than the connection one.
        assertEquals("The wallpaper feed address is invalid.", repository.load("http://h/feed.json").message);
    }

    @Test
    public void downloadsAreHttpsOnlyAndCapped() throws Exception {
        File www = folder.newFolder("www");
        // 4096 zero bytes, so the cap can be hit exactly: a cap of 4096 passes and a cap of 4095
        // fails.
        Files.write(new File(www, "big.bin").toPath(), new byte[4096]);
        HttpsServer server = StubServer.start(8443, www.toPath());
        try {
            File out = folder.newFile();
            RemoteFiles.download("https://localhost:8443/big.bin", out, 4096);
            assertEquals(4096, out.length());
            // One byte over the cap fails with the message Download too large; out is reused, and
            // its content after the failure is not checked.
            IOException large = assertThrows(IOException.class, () -> RemoteFiles.download("https://localhost:8443/big.bin", out, 4095));
            assertEquals("Download too large", large.getMessage());
            // A 404 from the stub must also surface as IOException, as must an http URL to the
            // same host and port.
            assertThrows(IOException.class, () -> RemoteFiles.download("https://localhost:8443/missing.json", out, 4096));
            assertThrows(IOException.class, () -> RemoteFiles.download("http://localhost:8443/big.bin", out, 4096));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void catalogKeepsLiveUniqueHttpsFacesOnly() throws Exception {
        // Only FACE survives. The second entry repeats id a but is NOT_LIVE, so it is dropped
        // without counting as a duplicate. The third is dropped because it is disabled.
        List<JSONObject> faces = WatchCatalogRepository.parse("{\"schemaVersion\":1,\"watchFaces\":[" + FACE
                + ",{\"id\":\"a\",\"status\":\"NOT_LIVE\"},{\"id\":\"b\",\"enabled\":false}]}");
        assertEquals(1, faces.size());
        assertEquals("A", faces.get(0).getString("title"));
        // Rejected catalogs: schemaVersion 2, FACE twice, an http image, a non-https url field,
        // and a face with no name.
        for (String bad : new String[] {"{\"schemaVersion\":2,\"watchFaces\":[]}",
                "{\"schemaVersion\":1,\"watchFaces\":[" + FACE + "," + FACE + "]}",
                "{\"schemaVersion\":1,\"watchFaces\":[{\"id\":\"a\",\"name\":\"A\",\"image\":\"http://h/a.png\"}]}",
                "{\"schemaVersion\":1,\"watchFaces\":[{\"id\":\"a\",\"name\":\"A\",\"image\":\"https://h/a.png\",\"url\":\"ftp://h\"}]}",
                "{\"schemaVersion\":1,\"watchFaces\":[{\"id\":\"a\",\"image\":\"https://h/a.png\"}]}"}) {
            assertThrows(bad, JSONException.class, () -> WatchCatalogRepository.parse(bad));
        }
    }

    @Test
    public void catalogRefreshReplacesTheSavedCopyOnlyWithAValidOne() {
        String[] served = {"{\"schemaVersion\":1,\"watchFaces\":[" + FACE + "]}"};
        // This fetcher always succeeds by writing served[0], so whether the saved copy changes
        // depends only on whether that text parses.
        WatchCatalogRepository catalog = new WatchCatalogRepository(RuntimeEnvironment.getApplication(),
                (url, file, max) -> Files.write(file.toPath(), served[0].getBytes(StandardCharsets.UTF_8)));
        List<JSONObject> defaults = Arrays.asList(new JSONObject());
        // Before any refresh there is no saved copy, so cached returns the defaults passed in.
        assertEquals(defaults, catalog.cached("https://h/c.json", defaults));
        assertTrue(catalog.refresh("https://h/c.json"));
        served[0] = "{\"schemaVersion\":1,\"watchFaces\":[{\"id\":\"z\"}]}";
        // Face z has no name or image, so refresh reports false and the copy saved by the first
        // refresh stays, as the next assertion shows.
        assertFalse(catalog.refresh("https://h/c.json"));
        assertEquals("a", catalog.cached("https://h/c.json", defaults).get(0).optString("id"));
        // An http catalog URL is refused and nothing is saved for it, so cached gives the
        // defaults.
        assertFalse(catalog.refresh("http://h/c.json"));
        assertEquals(defaults, catalog.cached("http://h/c.json", defaults));
    }
}
