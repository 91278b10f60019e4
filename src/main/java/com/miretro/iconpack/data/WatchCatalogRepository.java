/*
 * Validates and caches a watch-face catalog under the app's files folder, one file per catalog
 * URL. refresh downloads to a temporary file, checks it with parse, and only then replaces the
 * stored copy, reporting success as a boolean. cached reads and parses the stored copy and returns
 * the caller's defaults on any problem. New data is seen only by calling cached after a successful
 * refresh.
 */
package com.miretro.iconpack.data;

import android.content.Context;

import com.miretro.iconpack.Navigator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WatchCatalogRepository {

    public interface Transport { void download(String url, File output, long maxBytes) throws IOException; }

    private final File directory;
    private final Transport transport;

    public WatchCatalogRepository(Context context) { this(context, RemoteFiles::download); }

    public WatchCatalogRepository(Context context, Transport transport) {
        directory = new File(context.getFilesDir(), "watch-catalog");
        directory.mkdirs();
        this.transport = transport;
    }

    private File file(String url) { return new File(directory, RemoteFiles.key(url) + ".json"); }

    public static List<JSONObject> parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // Only schemaVersion 1 is accepted, with at most 1000 entries, counted before hidden
        // entries are skipped.
        if (root.getInt("schemaVersion") != 1) throw new JSONException("Unsupported catalog schema");
        JSONArray source = root.getJSONArray("watchFaces");
        if (source.length() > 1000) throw new JSONException("Catalog too large");
        ArrayList<JSONObject> items = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (int index = 0; index < source.length(); index++) {
            JSONObject item = source.getJSONObject(index);
            // Entries with status NOT_LIVE or enabled false are skipped before validation, so they
            // may be incomplete or share ids; enabled defaults to true when absent.
            if ("NOT_LIVE".equals(item.optString("status")) || !item.optBoolean("enabled", true)) continue;
            JSONObject normalized = new JSONObject(item.toString());
            for (String required : new String[]{"id", "name", "image"}) {
                if (!(normalized.opt(required) instanceof String) || normalized.getString(required).trim().isEmpty()) {
                    throw new JSONException("Missing " + required);
                }
            }
            // Duplicate ids among kept entries reject the whole catalog.
            if (!ids.add(normalized.getString("id"))) throw new JSONException("Duplicate id");
            if (!Navigator.safeUrl(normalized.getString("image"))) throw new JSONException("HTTPS image required");
            if (normalized.has("url") && !Navigator.safeUrl(normalized.getString("url"))) {
                throw new JSONException("Invalid product URL");
            }
            // Every kept item gets title copied from name, overwriting any title already present.
            normalized.put("title", normalized.getString("name"));
            items.add(normalized);
        }
        return items;
    }

    public List<JSONObject> cached(String url, List<JSONObject> defaults) {
        // Any exception from reading or parsing returns defaults rather than an empty list.
        if (!Navigator.safeUrl(url)) return defaults;
        try {
            return parse(new String(RemoteFiles.readBytes(file(url)), StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            return defaults;
        }
    }

    public boolean refresh(String url) {
        if (!Navigator.safeUrl(url)) return false;
        File temporary = null;
        try {
            temporary = File.createTempFile("catalog-", ".tmp", directory);
            transport.download(url, temporary, 2097152L);
            // Parsed only to validate; the result is discarded, and a catalog that fails parse is
            // never stored.
            parse(new String(RemoteFiles.readBytes(temporary), StandardCharsets.UTF_8));
            RemoteFiles.replace(temporary, file(url));
            return true;
        } catch (Exception ignored) {
            return false;
        } finally {
            if (temporary != null) temporary.delete();
        }
    }
}
