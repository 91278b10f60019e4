/*
 * Builds the About/Settings screen entirely in onCreate by appending sections to the column
 * returned by scrolling(), after shell() sets the title. The sections are a header with the pack's
 * cue, name, subtitle and publisher, then fixed version and build labels. Two actions follow: one
 * opens the request screen and one clears the locally saved request draft. Last comes a two-column
 * grid of link tiles built from the pack's "links" JSON object.
 */
package com.miretro.iconpack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.RequestDraft;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public final class AboutActivity extends ScreenActivity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        shell("About / Settings", repository.name());
        LinearLayout content = scrolling();

        LinearLayout hero = ui.panel(false);
        LinearLayout header = ui.row();
        LinearLayout copy = ui.column();
        header.addView(ui.cue(repository.identity(), 100, 84));
        ui.add(copy, ui.text(repository.name(), 26, true), 0);
        ui.add(copy, ui.muted(repository.pack.optString("subtitle"), 13), 4);
        ui.add(copy, ui.eyebrow(repository.publisher()), 10);
        // Zero width with weight 1 lets the text column take the space left beside the cue.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
        p.setMarginStart(ui.dp(10));
        header.addView(copy, p);
        hero.addView(header);
        ui.add(content, hero, 0);

        LinearLayout versions = ui.row();
        versions.addView(ui.muted("VERSION 2.2", 12), new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1));
        versions.addView(ui.muted("BUILD 21", 12));
        ui.add(content, versions, 16);

        ui.add(content, ui.eyebrow("ON THIS DEVICE"), 22);
        ui.add(content, ui.action("REQUEST ICONS →", false, () -> Navigator.open(this, Destination.REQUEST)), 2);
        // The draft is cleared only from the positive button, so Cancel just dismisses the dialog
        // and the saved selection stays.
        ui.add(content, ui.action("CLEAR REQUEST DRAFT", false, () -> new AlertDialog.Builder(this)
                .setTitle("Clear request draft?")
                .setMessage("Remove the apps you selected on this device.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Clear", (DialogInterface d, int w) -> { new RequestDraft(this).clear(); feedback("Request draft cleared"); })
                .show()), 0);
        ui.add(content, ui.muted("Requests stay on your device until you choose to share. Wallpapers use the pack's configured online feed.", 12), 8);

        JSONObject links = repository.pack.optJSONObject("links");
        // optJSONObject yields null when "links" is missing or not an object, so the whole CONNECT
        // section is skipped then, as it is for an empty object.
        if (links != null && links.length() > 0) {
            ui.add(content, ui.eyebrow("CONNECT"), 22);
            LinearLayout row = null; int index = 0;
            Iterator<String> keys = links.keys();
            while (keys.hasNext()) {
                String label = keys.next();
                String url = links.optString(label);
                // Rejected URLs skip the tile without advancing index, so pairing counts only the
                // tiles actually shown.
                if (!Navigator.safeUrl(url)) continue;
                // Each even index opens a new row, e.g. tiles 0 and 1 share the first row and tile
                // 2 starts the second.
                if (index %2==0) { row = ui.row(); row.setBaselineAligned(false); ui.add(content, row, 10); }
                LinearLayout tile = ui.panel(false);
                // Locale.ROOT keeps upper-casing independent of the device language, so
                // "source_code" becomes "SOURCE CODE ↗".
                ui.add(tile, ui.text(label.toUpperCase(Locale.ROOT).replace('_',' ') + " ↗", 12, true), 0);
                TextView host = ui.muted(Uri.parse(url).getHost(), 10);
                host.setMaxLines(1); host.setEllipsize(TextUtils.TruncateAt.END);
                ui.add(tile, host, 5);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
                // Only the left tile of a pair gets an end margin, giving one gap between the two.
                if (index%2==0) lp.setMarginEnd(ui.dp(8));
                row.addView(tile, lp);
                ui.clickable(tile, label, () -> { if (!Navigator.external(this, url)) feedback("No app available to open this link."); });
                index++;
            }
            // Pad an odd last row so the single tile keeps half width
            if (index%2==1) row.addView(new View(this), new LinearLayout.LayoutParams(0,1,1));
        }
    }
}
