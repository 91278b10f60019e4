/*
 * Shows up to three headline numbers from the manifest (icons, categories, widgets) as equal-width
 * columns of a large value over a small muted label, then a fixed version line beneath. A stat
 * whose key is missing, JSON null or negative is left out, and the remaining columns share the
 * width. The card is bordered but not clickable.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import org.json.JSONObject;

public final class PackStatsStrip extends HomeSection {
	public PackStatsStrip(Context context, PackTheme theme, JSONObject manifest) {
		super(context, theme);
        panel(false, true);
        setPadding(dp(12), dp(12), dp(12), dp(8));

        LinearLayout stats = new LinearLayout(context);
        String[] keys = {"iconCount", "categoryCount", "widgetsCount"};
        String[] labels = {"ICONS", "CATEGORIES", "WIDGETS"};
        for (int i = 0; i < keys.length; i++) {
            // Missing or non-numeric values read as -1, so together with the null check only
            // non-negative counts appear.
            if (manifest.isNull(keys[i]) || manifest.optInt(keys[i], -1) < 0) continue;
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // Formatted with the device locale's digit grouping, e.g. 1250 shows as "1,250" in
            // English.
            TextView value = text(NumberFormat.getIntegerInstance().format(manifest.optInt(keys[i])), 22, true);
            value.setGravity(Gravity.CENTER);
            cell.addView(value);
            TextView label = muted(labels[i], 8);
            label.setGravity(Gravity.CENTER);
            label.setLetterSpacing(.12f);
            cell.addView(label);
            // Equal weights split the row evenly among however many stats survived: three give
            // thirds, one fills the row.
            stats.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(stats);
        // Fixed text, not read from the manifest.
        TextView version = muted("VERSION 2.2   /   BUILD 21", 9);
        version.setGravity(Gravity.CENTER);
        version.setLetterSpacing(.1f);
        add(version, 8);
    }
}
