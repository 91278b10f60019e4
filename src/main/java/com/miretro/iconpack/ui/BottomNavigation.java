/*
 * Builds a horizontal bar of four equal-width items, each a glyph above a small label, over a
 * themed panel background. Home is always drawn as selected and its action does nothing, while
 * Icons, Walls and About run the supplied callbacks.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class BottomNavigation extends LinearLayout {
    public BottomNavigation(Context context, PackTheme theme, Runnable icons, Runnable wallpapers, Runnable about) {
        super(context);
        setBaselineAligned(false); setGravity(Gravity.CENTER_VERTICAL);
        setBackground(new ThemedPanel(theme, getResources().getDisplayMetrics().density, false, false, false));
        item(context, theme, "HOME", "Home", true, () -> {});
        item(context, theme, "ICONS", "Icons", false, icons);
        item(context, theme, "WALLPAPERS", "Walls", false, wallpapers);
        item(context, theme, "ABOUT", "About / Settings", false, about);
    }
    /**
     * The label "About / Settings" is shown as "About", but the full label is kept as the content
     * description, and the selected item gets ", selected" appended to it.
     */
    private void item(Context context, PackTheme theme, String icon, String label, boolean selected, Runnable action) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(context); item.setOrientation(VERTICAL); item.setGravity(Gravity.CENTER);
        item.setMinimumHeight((int) (58 * density));
        item.addView(new Glyph(context, theme, icon), new LayoutParams((int)(20*density), (int)(20*density)));
        TextView text = ThemedActionButton.label(context, theme, label.equals("About / Settings") ? "About" : label, 10, selected);
        text.setGravity(Gravity.CENTER); text.setTextColor(theme.color(selected ? "accent" : "muted"));
        text.setPadding(0, (int)(4 * density), 0, 0); item.addView(text); item.setFocusable(true); item.setSelected(selected);
        item.setContentDescription(label + (selected ? ", selected" : "")); item.setOnClickListener(v -> action.run());
        // Zero width with weight 1 splits the bar evenly among all four items.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
