/*
 * Fetches a wallpaper feed, validates and normalizes its entries, and keeps the last good copy in
 * the cache folder as a fallback. load downloads to a temporary file through the Transport and
 * parses it with parse, which runs normalize on each entry. Only then does it replace the cached
 * copy, so a bad download never overwrites it. Result carries the items, whether they came from
 * the cache, and a user-facing message that is empty on a fresh, non-empty load.
 */
package com.miretro.iconpack.data;

import android.content.Context;

import com.miretro.iconpack.Navigator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class WallpaperRepository {

    /**
     * The two-argument constructor accepts any implementation; the one-argument constructor passes
     * RemoteFiles.download.
     */
    public interface Transport {
        void download(String url, File destination, long maxBytes) throws IOException;
    }

    public static final class Result {
        public final List<JSONObject> items;
        public final boolean cached;
        public final String message;

        Result(List<JSONObject> items, boolean cached, String message) {
            this.items = items;
            this.cached = cached;
            this.message = message;
        }
    }

    private final File directory;
    private final Transport transport;

    public WallpaperRepository(Context context) {
        this(context, RemoteFiles::download);
    }

    public WallpaperRepository(Context context, Transport transport) {
        directory = new File(context.getCacheDir(), "wallpaper-feeds");
        // The mkdirs result is not checked; a missing folder shows up later as a createTempFile
        // failure inside load's catch.
        directory.mkdirs();
        this.transport = transport;
    }

    /**
     * Works on a copy, so the caller's object is unchanged. Missing keys are filled from
     * alternatives: name→title, thumbUrl then thumbnail→thumbnailUrl, url→imageUrl, and an id
     * derived with RemoteFiles.key from imageUrl.
     */
    public static JSONObject normalize(JSONObject item) throws JSONException {
        JSONObject normalized = new JSONObject(item.toString());
        if (!normalized.has("title") && normalized.has("name")) {
            normalized.put("title", normalized.get("name"));
        }
        if (!normalized.has("thumbnailUrl") && normalized.has("thumbUrl")) {
            normalized.put("thumbnailUrl", normalized.get("thumbUrl"));
        }
        if (!normalized.has("thumbnailUrl") && normalized.has("thumbnail")) {
            normalized.put("thumbnailUrl", normalized.get("thumbnail"));
        }
        if (!normalized.has("imageUrl") && normalized.has("url")) {
            normalized.put("imageUrl", normalized.get("url"));
        }
        if (!normalized.has("id") && normalized.has("imageUrl")) {
            normalized.put("id", RemoteFiles.key(normalized.getString("imageUrl")));
        }
        // id, title and thumbnailUrl must be non-blank strings; a number or null counts as
        // missing.
        for (String required : new String[]{"id", "title", "thumbnailUrl"}) {
            if (!(normalized.opt(required) instanceof String)
                    || normalized.getString(required).trim().isEmpty()) {
                throw new JSONException("Missing " + required);
            }
        }
        // fullResolutionUrl, when present, wins over imageUrl and is stored back as imageUrl, so
        // consumers read a single key.
        String imageUrl = normalized.optString("fullResolutionUrl",
                normalized.optString("imageUrl"));
        if (!Navigator.safeUrl(imageUrl) || !Navigator.safeUrl(normalized.getString("thumbnailUrl"))) {
            throw new JSONException("Wallpaper images must use HTTPS");
        }
        normalized.put("imageUrl", imageUrl);
        return normalized;
    }

    public static List<JSONObject> parse(String text) throws JSONException {
        Object parsed = new JSONTokener(text).nextValue();
        JSONArray source;
        if (parsed instanceof JSONArray) source = (JSONArray) parsed;
        else if (parsed instanceof JSONObject
                && ((JSONObject) parsed).optJSONArray("wallpapers") != null) {
            source = ((JSONObject) parsed).getJSONArray("wallpapers");
        } else throw new JSONException("Expected an array or a wallpapers array");
        // The entry count is capped at 5000 before any entry is normalized.
        if (source.length() > 5000) throw new JSONException("Feed exceeds 5000 entries");
        Set<String> ids = new HashSet<>();
        ArrayList<JSONObject> items = new ArrayList<>();
        for (int index = 0; index < source.length(); index++) {
            JSONObject original = source.getJSONObject(index);
            JSONObject item = normalize(original);
            if (!ids.add(item.getString("id"))) {
                // A duplicate on an entry in the name/url form, whose id was derived from its url,
                // is dropped silently. Any other duplicate id rejects the whole feed.
                if (!original.has("id") && original.has("name") && original.has("url")) continue;
                throw new JSONException("Duplicate wallpaper id");
            }
            items.add(item);
        }
        return items;
    }

    public Result load(String feedUrl) {
        if (feedUrl == null || feedUrl.trim().isEmpty()) {
            return new Result(Collections.emptyList(), false,
                    "No wallpaper feed has been configured for this pack.");
        }
        if (!Navigator.safeUrl(feedUrl)) {
            return new Result(Collections.emptyList(), false,
                    "The wallpaper feed address is invalid.");
        }
        // The cache file name is derived from the feed URL, so each feed keeps its own last good
        // copy.
        File destination = new File(directory, RemoteFiles.key(feedUrl) + ".json");
        File temporary = null;
        try {
            temporary = File.createTempFile("feed-", ".tmp", directory);
            // The size limit passed is 2,097,152 bytes (2 × 1024 × 1024).
            transport.download(feedUrl, temporary, 2097152L);
            List<JSONObject> wallpapers = parse(new String(RemoteFiles.readBytes(temporary),
                    StandardCharsets.UTF_8));
            // Replacement happens only after parse succeeds, so an invalid download leaves the
            // previous cache intact.
            RemoteFiles.replace(temporary, destination);
            return new Result(wallpapers, false,
                    wallpapers.isEmpty() ? "The wallpaper collection is currently empty." : "");
        } catch (Exception exception) {
            // Any failure, network or parse, falls back to the cached copy, which is parsed again.
            // If that also fails, the empty error result is returned.
            if (destination.isFile()) {
                try {
                    return new Result(parse(new String(RemoteFiles.readBytes(destination),
                            StandardCharsets.UTF_8)), true,
                            "Couldn't refresh. Showing the last saved collection.");
                } catch (Exception ignored) {
                }
            }
            return new Result(Collections.emptyList(), false,
                    "Couldn't load wallpapers. Check your connection and try again.");
        } finally {
            // Runs on every exit path; temporary stays null when createTempFile itself throws.
            if (temporary != null) temporary.delete();
        }
    }
}
