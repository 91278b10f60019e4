/*
 * Builds a themed, elevated action card. It has an art row holding an icon preview or a wallpaper
 * glyph plus a trailing arrow, a single-line title and a muted tagline. The whole card acts as one
 * button for accessibility and runs the click callback. Its static label helper is the shared text
 * factory that ScreenKit and PromoEntry also call.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

/** Accessible action card styled from the pack theme, with an optional icon preview row. */
public final class ThemedActionButton extends LinearLayout {
    public ThemedActionButton(Context context, PackTheme theme, String side, JSONArray images,
                              String title, String tagline, boolean primary, Runnable click) {
        super(context);
        float d = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL); setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(14), dp(12), dp(14), dp(12));
        // Both surfaces use the four-argument ThemedPanel, so both draw stitches. The primary flag
        // selects the accent colors.
        setBackground(new ThemedPanel(theme,d,primary,false));
        CompatRipple.apply(this,ColorStateList.valueOf(
            (theme.color("accent")&0x00ffffff)|0x33000000),
            new ThemedPanel(theme,d,false,false));
        // Theme elevation is given in dp. The shadow tint setters exist only from API 28 (P).
        setElevation(dp(theme.number("elevation")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOutlineAmbientShadowColor(theme.color("shadow")); setOutlineSpotShadowColor(theme.color("shadow"));
        }
        LinearLayout artRow=new LinearLayout(context); artRow.setGravity(Gravity.CENTER_VERTICAL);
        // With images, the preview takes the row's spare width and pushes the arrow to the end. A
        // WALLPAPERS side gets a 29dp glyph and a spacer that do the same. In any other case the
        // arrow sits at the start.
        if(images!=null&&images.length()>0){
            artRow.addView(new PackIconPreview(context,images,3),
                new LayoutParams(0,dp(42),1));
        } else if("WALLPAPERS".equals(side)) {
            // Wallpaper glyph, pushed left by a flexible spacer.
            artRow.addView(new Glyph(context,theme,side),new LayoutParams(dp(29),dp(29)));
            artRow.addView(new View(context),new LayoutParams(0,1,1));
        }
        TextView arrow = label(context,theme,"↗",19,false);
        arrow.setTextColor(theme.color("muted")); artRow.addView(arrow); addView(artRow,new LayoutParams(LayoutParams.MATCH_PARENT,dp(42)));
        TextView main=label(context,theme,title,17,true); main.setLetterSpacing(theme.number("labelTracking")); main.setMaxLines(1);
        // CompatText.autoSize is given 14 and 17 for the one-line title.
        CompatText.autoSize(main,14,17); LayoutParams tp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        tp.topMargin=dp(3); addView(main,tp);
        TextView sub=label(context,theme,tagline,11,false); sub.setTextColor(theme.color("muted")); addView(sub);
        setFocusable(true); setClickable(true); setContentDescription(title + ". " + tagline);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Hiding the children makes accessibility services read only the card's title-and-tagline
        // description.
        for(int i=0;i<getChildCount();i++)
            getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        setOnClickListener(v->click.run());
    }
    public static TextView label(Context c,PackTheme t,String s,float sp,boolean heading){
        TextView v=new TextView(c); v.setText(s); v.setTextSize(sp); v.setTextColor(t.color("text"));
        // Turning off font padding trims the extra space above and below the glyphs, so text
        // heights sit closer to the layout's dp sizes.
        v.setTypeface(t.font(heading)); v.setIncludeFontPadding(false); return v;
    }
    private int dp(float v){ return Math.round(v*getResources().getDisplayMetrics().density); }
    @Override
    public CharSequence getAccessibilityClassName(){ return Button.class.getName(); }
}
