/*
 * Keeps the pending icon-request selection in the request_draft preferences as a JSON array keyed
 * by each item's id in insertion order. Every mutating method rewrites the whole array with
 * apply(). markRequested moves the current ids into a separate requested set before clearing the
 * draft.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestDraft {

    private final SharedPreferences preferences;
    /**
     * Insertion order keeps the saved array, items() and text() in the order apps were picked.
     */
    private final LinkedHashMap<String, JSONObject> selected = new LinkedHashMap<>();

    public RequestDraft(Context context) {
        preferences = context.getSharedPreferences("request_draft", Context.MODE_PRIVATE);
        // A corrupt element stops loading there; items read before it stay, and the rest are
        // dropped.
        try {
            JSONArray array = new JSONArray(preferences.getString("items", "[]"));
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.getJSONObject(index);
                selected.put(item.getString("id"), item);
            }
        } catch (JSONException ignored) {
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (JSONObject item : selected.values()) array.put(item);
        preferences.edit().putString("items", array.toString()).apply();
    }

    public boolean contains(String id) {
        return selected.containsKey(id);
    }

    public void toggle(JSONObject item) {
        // An item without an id is stored under the empty string, so such items replace one
        // another.
        String id = item.optString("id");
        if (selected.containsKey(id)) selected.remove(id);
        else selected.put(id, item);
        save();
    }

    public void add(JSONObject item) {
        selected.put(item.optString("id"), item);
        save();
    }

    public void selectAll(List<JSONObject> items) {
        for (JSONObject item : items) selected.put(item.optString("id"), item);
        save();
    }

    public void clear() {
        selected.clear();
        save();
    }

    /**
     * Rebuilds the draft from eligible items matched by canonical component. It keeps the saved
     * order but stores the current eligible object under its current id, and drops saved items
     * with no match.
     */
    public void retainEligible(List<JSONObject> eligible) {
        Map<String, JSONObject> available = new HashMap<>();
        for (JSONObject item : eligible) {
            available.put(IconCoverage.canonical(item.optString("component")), item);
        }
        List<JSONObject> saved = items();
        selected.clear();
        for (JSONObject item : saved) {
            JSONObject current = available.get(IconCoverage.canonical(item.optString("component")));
            if (current != null) selected.put(current.optString("id"), current);
        }
        save();
    }

    public int size() {
        return selected.size();
    }

    public List<JSONObject> items() {
        return new ArrayList<>(selected.values());
    }

    public String text(String packName) {
        StringBuilder builder = new StringBuilder("Icon request draft — ")
                .append(packName).append("\n\n");
        for (JSONObject item : selected.values()) {
            builder.append(item.optString("label")).append('\n');
            if (!item.optString("packageName").isEmpty()) {
                builder.append(item.optString("packageName")).append('\n');
            }
            if (!item.optString("component").isEmpty()) {
                builder.append(item.optString("component")).append('\n');
            }
            builder.append('\n');
        }
        return builder.toString();
    }

    public void markRequested() {
        Set<String> current = new HashSet<>(
                preferences.getStringSet("requested", Collections.emptySet()));
        current.addAll(selected.keySet());
        preferences.edit().putStringSet("requested", current).apply();
        // clear() also saves, so both the emptied draft and the updated requested set are written.
        clear();
    }

    public boolean wasRequested(String id) {
        return preferences.getStringSet("requested", Collections.emptySet()).contains(id);
    }
}
