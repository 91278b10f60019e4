/*
 * Composes a single muted status line by joining up to three parts with "   /   ": the formatted
 * icon count when present and non-negative, a fixed preview tag that is always included, and
 * "Updated" followed by lastUpdate when it is set. Because the middle part is always there, the
 * text is never empty. For example, iconCount 1250 alone gives "1,250 icons   /   v2.2 · Preview".
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public final class PackStatus extends TextView {
	public PackStatus(Context context, PackTheme theme, JSONObject manifest) {
		super(context);
		ArrayList<String> parts = new ArrayList<>();
		if (!manifest.isNull("iconCount") && manifest.optInt("iconCount", -1) >= 0) {
            parts.add(NumberFormat.getIntegerInstance().format(manifest.optInt("iconCount")) + " icons");
        }
		parts.add("v2.2 \u00b7 Preview");
		// The isNull check excludes both missing keys and JSON null, and the emptiness check drops
		// blank strings.
		if (!manifest.isNull("lastUpdate") && !manifest.optString("lastUpdate").isEmpty()) {
            parts.add("Updated " + manifest.optString("lastUpdate"));
        }
		setText(String.join("   /   ", parts));
		setTextSize(11);
		setTextColor(theme.color("muted"));
		setTypeface(theme.font(false));
		// Drops the font's extra top and bottom padding so the line sits tightly against
		// surrounding content.
		setIncludeFontPadding(false);
	}
}
