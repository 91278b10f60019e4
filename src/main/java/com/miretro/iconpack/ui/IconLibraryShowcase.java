/*
 * Shows a header with a "VIEW ALL" link above a grid of up to ten pack icons laid out four per
 * row. Each icon entry supplies an image name and a label; the image is loaded through
 * PackIconPreview and the label is shown beneath it. Only the link is clickable, since the card
 * itself never calls actionable. Rows are built in chunks of four, and missing trailing slots are
 * filled with empty cells so every column keeps the same width.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

// A fixed four-column grid of at most ten icons balances spacing on every phone.
public final class IconLibraryShowcase extends HomeSection {
    /** Lays out the capped icon list as rows of four cells; empty trailing cells keep the columns aligned. */
    public IconLibraryShowcase(Context context, PackTheme theme, JSONArray modernIcons, Runnable action) {
        super(context, theme);
        setTag("home_library");
        panel(false, false);
        setPadding(dp(8), dp(8), dp(8), dp(8));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout copy = new LinearLayout(context);
        copy.setOrientation(VERTICAL);
        copy.addView(UiStyle.text(context, theme, "ICON LIBRARY", UiStyle.Role.SECTION));
        TextView caption = UiStyle.text(context, theme, "Made for your home screen", UiStyle.Role.SECONDARY);
        LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        captionParams.topMargin = dp(4);
        copy.addView(caption, captionParams);
        header.addView(copy, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView viewAll = link("VIEW ALL");
        viewAll.setMinHeight(dp(40));
        viewAll.setFocusable(true);
        viewAll.setContentDescription("View all icons");
        // The link carries its own listener because the surrounding card is not made actionable.
        viewAll.setOnClickListener(view -> action.run());
        header.addView(viewAll);
        addView(header);

        // A bare HomeSection used only as a vertical container: no panel or padding is applied to
        // it.
        HomeSection strip = new HomeSection(context, theme);
        // Null input gives zero rows, so the strip stays empty but is still added below the
        // header.
        int count = modernIcons == null ? 0 : Math.min(modernIcons.length(), 10);
        // Starts a row at 0, 4, 8…; ten icons give three rows, the last holding icons 8 and 9 plus
        // two empty cells.
        for (int row = 0; row < count; row += 4) {
            // Turning off baseline alignment keeps cells whose labels have different line counts
            // top-aligned instead of shifted to a shared text baseline.
            LinearLayout cells = new LinearLayout(context); cells.setGravity(Gravity.TOP); cells.setBaselineAligned(false);
            for (int column = row; column < row + 4; column++) {
                LinearLayout cell = new LinearLayout(context); cell.setOrientation(VERTICAL); cell.setGravity(Gravity.CENTER); cell.setPadding(dp(2), dp(4), dp(2), dp(5));
                // Slots past count are still added as empty, equally weighted cells so a short
                // last row keeps the columns aligned.
                if (column < count) {
                    JSONObject icon = modernIcons.optJSONObject(column);
                    // PackIconPreview takes a list of names, so the single image name is wrapped
                    // in a one-element array.
                    JSONArray one = new JSONArray().put(icon.optString("image"));
                    cell.setBackground(new ThemedPanel(theme, getResources().getDisplayMetrics().density, false, false, false, true));
                    cell.addView(new PackIconPreview(context, one, 1), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(62)));
                    TextView label = UiStyle.text(context, theme, icon.optString("label"), UiStyle.Role.ICON);
                    label.setGravity(Gravity.CENTER); label.setMaxLines(2); label.setMinHeight(dp(14));
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); labelParams.topMargin = dp(4);
                    // The tag records the icon's position in the list; the label doubles as the
                    // cell's spoken description.
                    cell.addView(label, labelParams); cell.setTag("library_icon_" + column); cell.setContentDescription(icon.optString("label"));
                }
                // Full height inside the row makes every cell in a row as tall as the tallest, so
                // panels line up even when one label wraps to two lines.
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                cellParams.setMargins(dp(2), dp(2), dp(2), dp(2));
                cells.addView(cell, cellParams);
            }
            strip.addView(cells, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        add(strip, 8);
    }
}
