package com.miretro.iconpack;

import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdatesActivity extends ScreenActivity {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        shell("What's New", repository.name());
        LinearLayout body = scrolling();
        // The installed version and build are fixed text, not read from the repository.
        ui.add(body, ui.eyebrow("INSTALLED · 2.2 / BUILD 21"), 0);
        List<JSONObject> updates = repository.items(Destination.UPDATES);
        if (updates.isEmpty()) {
            ui.add(body, ui.empty(
                    "No release notes yet",
                    "Update details for this pack will appear here when available.",
                    ui.cue(repository.cues(Destination.UPDATES), 60, 60)), 12);
            // With no entries, only the placeholder shows and no panels are built.
            return;
        }
        // At most the first three entries are shown, in repository order. For example, 5 updates
        // show 3.
        for (JSONObject update : updates.subList(0, Math.min(3, updates.size()))) {
            LinearLayout panel = ui.panel(false);
            String heading = update.optString("version", "Update");
            if (update.has("build")) heading += " · Build " + update.optString("build");
            if (!update.optString("date").isEmpty()) heading += " · " + update.optString("date");
            ui.add(panel, ui.eyebrow(heading), 0);
            if (!update.optString("summary").isEmpty()) {
                ui.add(panel, ui.text(update.optString("summary"), 18f, true), 8);
            }
            String[] fields = {"newIcons", "updatedIcons", "wallpapers", "widgets"};
            String[] labels = {"new icons", "updated icons", "wallpapers", "widgets"};
            ArrayList<String> changes = new ArrayList<>();
            for (int i = 0; i < fields.length; i++) {
                // Missing, null or non-numeric fields read as -1 and are skipped. A stored 0 still
                // shows, as "0 new icons".
                if (!update.isNull(fields[i]) && update.optInt(fields[i], -1) >= 0) {
                    changes.add(update.optInt(fields[i]) + " " + labels[i]);
                }
            }
            if (!changes.isEmpty()) {
                ui.add(panel, ui.muted(String.join(" · ", changes), 12f), 8);
            }
            JSONArray fixes = update.optJSONArray("fixes");
            if (fixes != null) {
                for (int i = 0; i < fixes.length(); i++) {
                    ui.add(panel, ui.muted("• " + fixes.optString(i), 12f), 6);
                }
            }
            JSONArray images = update.optJSONArray("images");
            // The update's own images are used when present. A missing or empty array falls back
            // to the screen's cue images.
            panel.addView(ui.cue(images != null && images.length() > 0
                    ? images : repository.cues(Destination.UPDATES), 144, 54));
            ui.add(body, panel, 12);
        }
    }
}
