/*
 * Wraps the pack's JSON manifest, read once at construction, and turns its sections into lists per
 * destination. items maps a destination to one array of objects and find searches that list by id.
 * The static title, caption and filter helpers read and narrow those objects for display. coverage
 * loads the appfilter fresh on each call.
 */
package com.miretro.iconpack.data;

import android.content.Context;

import com.miretro.iconpack.Destination;
import com.miretro.iconpack.ui.PackTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** The pack manifest (assets/pack/manifest.json) and the items each destination lists. */
public final class PackRepository {
    public final JSONObject pack;
    private final Context context;

    public PackRepository(Context context) {
        // Only the application context is kept, so the repository holds no reference to a screen.
        this.context = context.getApplicationContext();
        pack = PackTheme.read(context, "pack/manifest.json");
    }

    public String name() { return pack.optString("displayName"); }

    public String publisher() { return pack.optString("publisher"); }

    /** The pack's own art, for identity cues. */
    public JSONArray identity() { return new JSONArray().put(pack.optString("applicationIconImage")); }

    public JSONArray cues(Destination destination) {
        JSONObject previews = pack.optJSONObject("panelPreviews");
        // Null when the manifest has no panelPreviews or no entry keyed by the destination's enum
        // name.
        return previews == null ? null : previews.optJSONArray(destination.name());
    }

    public List<JSONObject> items(Destination destination) {
        JSONObject promotions = pack.optJSONObject("promotions");
        switch (destination) {
            case ICONS: return list(pack.optJSONArray("icons"));
            case WALLPAPERS: return list(pack.optJSONArray("wallpapers"));
            case WIDGETS: return list(pack.optJSONArray("widgets"));
            case UPDATES: return list(pack.optJSONArray("updates"));
            // This branch needs promotions and its iconPacks object in the manifest; without them
            // the chained lookups throw NullPointerException.
            case ICON_PACKS: return list(promotions.optJSONObject("iconPacks").optJSONArray("items"));
            case WATCH_FACES:
                // The saved catalog from watchFaceFeedUrl, else the pack's own list.
                return new WatchCatalogRepository(context).cached(pack.optString("watchFaceFeedUrl"),
                        list(promotions.optJSONObject("watchFaces").optJSONArray("items")));
            // REQUEST, APPLY and ABOUT list nothing. This empty list is immutable, while the other
            // branches return new ArrayLists.
            default: return Collections.emptyList();
        }
    }

    public JSONObject find(Destination destination, String id) {
        if (id == null) return null;
        // Each call rebuilds the list, and among duplicate ids the first wins.
        for (JSONObject item : items(destination)) if (id.equals(item.optString("id"))) return item;
        return null;
    }

    public IconCoverage coverage() { return IconCoverage.load(context); }

    public static String title(JSONObject item) {
        // Falls back from title to name to label, and to "" when none is present.
        return item.optString("title", item.optString("name", item.optString("label")));
    }

    public static String caption(JSONObject item) {
        return item.optString("description", item.optString("category"));
    }

    /** Items whose title or category holds the query, in the given category ("" for all). */
    public static List<JSONObject> filter(List<JSONObject> items, String query, String category) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : items) {
            // The category test is an exact, case-sensitive match; a null or "" category keeps
            // every item.
            if (category != null && !category.isEmpty() && !category.equals(item.optString("category"))) continue;
            // The query is matched case-insensitively anywhere in the title or category, so " Mail
            // " finds "Email".
            if (needle.isEmpty() || title(item).toLowerCase(Locale.ROOT).contains(needle)
                    || item.optString("category").toLowerCase(Locale.ROOT).contains(needle)) out.add(item);
        }
        return out;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        // Entries that are not objects are skipped, and a missing array gives an empty list.
        if (array != null) for (int i = 0; i < array.length(); i++) if (array.optJSONObject(i) != null) out.add(array.optJSONObject(i));
        return out;
    }
}
