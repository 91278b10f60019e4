/*
 * Maps an artwork name either to a file under the assets "pack/" folder or, when the artwork index
 * lists it, to a named drawable resource. The index is read from pack/drawable-assets.json once
 * and kept in a static field shared by all callers, guarded by the class lock. open checks the
 * name, looks it up in the index and returns a stream the caller must close.
 */
package com.miretro.iconpack.ui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

// Resolves pack artwork names to bundled assets or to shared drawables listed in the artwork index.
public final class PackAssets {
    /**
     * Cached artwork index; null until the first successful load or a missing index file, after
     * which it is reused for the process's lifetime.
     */
    private static JSONObject bindings;

    private PackAssets() {}

    /**
     * A missing index file yields an empty index, so every name goes to assets. A malformed file
     * throws without caching anything, so the next call reads it again.
     */
    private static JSONObject bindings(Context context) throws IOException {
        synchronized (PackAssets.class) {
            if (bindings != null) return bindings;
            try (InputStream input = context.getAssets().open("pack/drawable-assets.json")) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // Reads the whole file into memory in 8KB chunks before parsing, since the JSON
                // parser needs the full text.
                byte[] data = new byte[8192]; int read;
                while ((read = input.read(data)) != -1) buffer.write(data, 0, read);
                bindings = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            } catch (FileNotFoundException ignored) {
                bindings = new JSONObject();
            } catch (JSONException error) { throw new IOException("Invalid pack artwork index", error); }
            return bindings;
        }
    }

    /** Opens a pack asset, or the shared drawable that the artwork index maps the name to. */
    public static InputStream open(Context context, String name) throws IOException {
        // Rejects null, empty and path-like names, keeping every lookup inside the pack folder or
        // the index.
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")) throw new IOException("Invalid artwork name");
        String shared = bindings(context).optString(name, "");
        if (shared.isEmpty()) return context.getAssets().open("pack/" + name);
        // Resolves the indexed name as a drawable in this app's package; 0 means no such resource
        // exists.
        int id = context.getResources().getIdentifier(shared, "drawable", context.getPackageName());
        if (id == 0) throw new FileNotFoundException("Missing shared drawable: " + shared);
        return context.getResources().openRawResource(id);
    }
}
