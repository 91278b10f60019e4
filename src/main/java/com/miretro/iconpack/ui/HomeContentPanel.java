/*
 * Builds a home-screen card for either wallpapers or icon requests, chosen by the wallpaper flag.
 * The card has a title and link-style call to action on the left and a small pack preview on the
 * right, taken from the matching panelPreviews array. In wallpaper mode with at least one
 * wallpaper it adds a strip showing the first wallpaper's image. The whole card then runs the
 * given action and gets a spoken label.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeContentPanel extends HomeSection {
    public HomeContentPanel(Context context, PackTheme theme, JSONObject content, boolean wallpaper, Runnable action) {
        super(context, theme); panel(false, false); setPadding(dp(12), dp(12), dp(12), dp(12)); setMinimumHeight(dp(60));
        // content must hold a panelPreviews object or this line throws; a missing inner array
        // passes null to the preview.
        JSONArray previews = content.optJSONObject("panelPreviews").optJSONArray(wallpaper ? "WALLPAPERS" : "REQUEST");
        JSONArray wallpapers = content.optJSONArray("wallpapers");
        boolean showWallpaper = wallpaper && wallpapers != null && wallpapers.length() > 0;
        LinearLayout row = new LinearLayout(context); row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout text = new LinearLayout(context); text.setOrientation(LinearLayout.VERTICAL);
        text.addView(UiStyle.text(context, theme, wallpaper ? "WALLPAPERS" : "REQUEST ICONS", UiStyle.Role.CARD));
        TextView cta = link(wallpaper ? "BROWSE" : "REQUEST"); cta.setMinHeight(dp(28));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); params.topMargin = dp(4); text.addView(cta, params);
        // Zero width with weight 1 gives the text column whatever space the 42 dp preview leaves.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        PackIconPreview preview = new PackIconPreview(context, previews, 1); preview.setTag(wallpaper ? "wallpaper_pack_cue" : "request_pack_cue"); row.addView(preview, new LinearLayout.LayoutParams(dp(42),dp(48)));
        addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The strip is a one-element array holding the first wallpaper's image string.
        if (showWallpaper) addView(new PackIconPreview(context, new JSONArray().put(wallpapers.optJSONObject(0).optString("image")), 1), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        actionable(wallpaper ? "Wallpapers. Browse wallpapers" : "Request icons", action);
    }
}
