/*
 * Renders a one-line "What's New" card from the manifest. It takes the first entry of the updates
 * array, or the releaseNotes object when that array is missing or empty, and prefers its trimmed
 * summary text. Without a summary it assembles a count line from the known numeric fields, and
 * with neither it falls back to a fixed message. The chosen text appears in the card and in the
 * spoken description passed to actionable.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Compact current-version summary on Home.
public final class HomeUpdates extends HomeSection {
    public HomeUpdates(Context context, PackTheme theme, JSONObject manifest, Runnable action) {
        super(context, theme);
        panel(false, false);
        setPadding(dp(12), dp(8), dp(12), dp(8));
        setMinimumHeight(dp(56));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout copy = new LinearLayout(context);
        copy.setOrientation(VERTICAL);
        copy.addView(UiStyle.text(context, theme, "WHAT'S NEW", UiStyle.Role.CARD));
        JSONArray updates = manifest.optJSONArray("updates");
        // If the first updates entry is not an object, current is null and the card ends up with
        // the fallback message.
        JSONObject current = updates != null && updates.length() > 0 ? updates.optJSONObject(0) : manifest.optJSONObject("releaseNotes");
        String summary = current == null ? "" : current.optString("summary", "").trim();
        if (current != null) {
            ArrayList<String> counts = new ArrayList<>();
            String[] keys = {"newIcons", "updatedIcons", "wallpapers", "widgets"};
            String[] labels = {"new icons", "updated icons", "wallpapers", "widgets"};
            // A key counts only if present, not JSON null and its integer value is at least 0;
            // missing or non-numeric values read as -1 and are skipped.
            for (int i = 0; i < keys.length; i++) if (!current.isNull(keys[i]) && current.optInt(keys[i], -1) >= 0) counts.add(current.optInt(keys[i]) + " " + labels[i]);
            // Counts are used only when there is no summary, e.g. newIcons 12 and wallpapers 3
            // give "12 new icons · 3 wallpapers".
            if (summary.isEmpty() && !counts.isEmpty()) summary = String.join(" \u00b7 ", counts);
        }
        if (summary.isEmpty()) summary = "No release notes yet.";
        TextView body = UiStyle.text(context, theme, summary, UiStyle.Role.SECONDARY);
        // Held to a single ellipsized line so the compact 56dp card keeps its height whatever the
        // summary length.
        body.setMaxLines(1);
        body.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        summaryParams.topMargin = dp(4);
        copy.addView(body, summaryParams);
        row.addView(new PackIconPreview(context, manifest.optJSONObject("panelPreviews").optJSONArray("UPDATES"), 1), new LinearLayout.LayoutParams(dp(42), dp(42)));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textParams.setMarginStart(dp(8));
        textParams.setMarginEnd(dp(8));
        // Weight 1 with zero width lets the text column take whatever the 42dp icon and the link
        // leave, so long text is cut off rather than pushing the link out.
        row.addView(copy, textParams);
        TextView call = link("VIEW UPDATES");
        // Clears the 30dp minimum that link applies, letting the link fit the compact row.
        call.setMinHeight(0);
        row.addView(call);
        addView(row);
        // The announced description repeats the summary so screen-reader users hear the same text
        // that is shown.
        actionable("What's New. " + summary + " View updates", action);
    }
}
