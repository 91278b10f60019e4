/*
 * Builds the top Home card: a small muted eyebrow line, then a row pairing the uppercase pack
 * name, an "ICON PACK" accent line, an optional subtitle and an italic footer against a large
 * application icon. The panel background is inset at the bottom so it ends above the view's edge.
 * The name is held to one line and shrunk between 42 and 24 sp to fit.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// The first screen establishes identity without stretching; CompatText shrinks, never wraps, the brand name.
public final class PackHero extends HomeSection {
    public PackHero(Context context, PackTheme theme, JSONObject manifest) {
        super(context, theme);
        setTag("home_hero");
        // The 8dp bottom inset stops the panel short of the view's bottom; with the 18dp bottom
        // padding, content sits 10dp inside the visible panel.
        setBackground(new InsetDrawable(new ThemedPanel(theme, getResources().getDisplayMetrics().density, false, false, false), 0, 0, 0, dp(8)));
        setPadding(dp(12), dp(10), dp(12), dp(18));

        // Uses heroEyebrow when present, otherwise the publisher, otherwise empty text.
        TextView publisher = muted(manifest.optString("heroEyebrow", manifest.optString("publisher")), 8);
        publisher.setLetterSpacing(.16f);
        addView(publisher);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout copy = new LinearLayout(context);
        copy.setOrientation(VERTICAL);

        // Locale.ROOT keeps uppercasing the same on every device language, avoiding
        // locale-specific letter mappings.
        TextView title = text(manifest.optString("displayName").toUpperCase(Locale.ROOT), 42, true);
        title.setMaxLines(1);
        CompatText.autoSize(title, 24, 42);
        copy.addView(title);

        TextView pack = accent("ICON PACK", 18);
        pack.setLetterSpacing(.16f);
        copy.addView(pack);

        String subtitle = manifest.optString("subtitle");
        if (!subtitle.isEmpty()) {
            TextView meta = muted(subtitle, 12);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(10);
            copy.addView(meta, params);
        }

        // Always added, even when heroFooter is missing, in which case it shows empty text.
        TextView version = muted(manifest.optString("heroFooter"), 12);
        version.setTypeface(Typeface.create(theme.font(false), Typeface.ITALIC));
        LayoutParams versionParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        versionParams.topMargin = dp(10);
        copy.addView(version, versionParams);

        row.addView(copy, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // If the icon cannot be loaded the preview hides itself, and the weighted text column then
        // takes the full row width.
        row.addView(new PackIconPreview(context, new JSONArray().put(manifest.optString("applicationIconImage")), 1),
                new LayoutParams(dp(158), dp(148)));
        addView(row);
    }
}
