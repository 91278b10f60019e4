/*
 * Builds a plain vertical title block: an accent-coloured, widely tracked publisher line, the
 * pack's display name (defaulting to "Icon Pack") with tracking taken from the theme's
 * headingTracking, and an optional muted subtitle. It extends LinearLayout directly, not
 * HomeSection, so it carries its own dp helper and has no panel or click handling.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class PackHeader extends LinearLayout {
    public PackHeader(Context context, PackTheme theme, JSONObject manifest) {
        super(context);
        setOrientation(VERTICAL);

        // A missing publisher yields an empty string, so an empty label is still added and keeps
        // its place at the top.
        TextView publisher = ThemedActionButton.label(context, theme, manifest.optString("publisher"), 10, true);
        publisher.setLetterSpacing(.22f);
        publisher.setTextColor(theme.color("accent"));
        addView(publisher);

        TextView title = ThemedActionButton.label(context, theme, manifest.optString("displayName", "Icon Pack"), 29, true);
        title.setLetterSpacing(theme.number("headingTracking"));
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(4);
        addView(title, titleParams);

        String subtitle = manifest.optString("subtitle");
        // The subtitle and its 4dp gap are left out entirely when the manifest has none.
        if (!subtitle.isEmpty()) {
            TextView body = ThemedActionButton.label(context, theme, subtitle, 11, false);
            body.setTextColor(theme.color("muted"));
            LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            bodyParams.topMargin = dp(4);
            addView(body, bodyParams);
        }
    }

    /**
     * Rounds to the nearest pixel, matching HomeSection.dp.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
