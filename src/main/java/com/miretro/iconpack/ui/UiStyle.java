/*
 * Spacing constants plus text roles: text() builds a label from a role's size and heading flag,
 * colors it by the role's theme key, and action() rewrites a trailing arrow first.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public final class UiStyle {
    public static final int SECTION_GAP = 12;
    public static final int TEXT_GAP = 4;
    public static final int CARD_PADDING = 12;
    public static final int ART_GAP = 8;
    public static final int PAIR_GAP = 10;
    public static final int TRAY_PADDING = 8;
    public static final int DETAIL_PADDING = 16;

    private UiStyle() {}

    /**
     * Each role's color is a theme key name, resolved through PackTheme.color only when text()
     * builds the label.
     */
    public enum Role {
        PAGE(27, true, "text"), SECTION(20, true, "text"), FEATURE(17, true, "text"),
        CARD(14, true, "text"), SECONDARY(11, false, "muted"), ICON(10, false, "muted"),
        ACTION(12, true, "accent"), META(9, false, "muted"), NAV(10, false, "muted"); final int size; final boolean heading; final String color; Role(int s,boolean h,String c){size=s;heading=h;color=c;} }
    public static TextView action(Context context, PackTheme theme, String text){return text(context,theme,actionText(text),Role.ACTION);}    public static String actionText(String text){return text.replaceAll("\\s*[→↗]$","\u00a0→");}
    public static TextView text(Context context, PackTheme theme, String value, Role role){TextView t=ThemedActionButton.label(context,theme,value,role.size,role.heading); t.setTextColor(theme.color(role.color)); if(role==Role.ACTION){t.setLetterSpacing(.035f); t.setGravity(Gravity.CENTER_VERTICAL);} return t;}
}
