/*
 * Builds a clickable promo card from a JSON object. The card has a top row with an image preview
 * or drawn fallback and a right-aligned category, then a title of at least two lines, then an
 * explore action held at the bottom by a weighted spacer. The watchFaces flag chooses the
 * emphasized surface, the fallback drawing, the preview argument and visual width, the default
 * title and the tags. Children are hidden from accessibility so the card is announced once, as a
 * button with its own description.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/** Promo card linking to watch faces or icon packs; falls back to drawn cues without images. */
public final class PromoEntry extends LinearLayout {
    public PromoEntry(Context context, PackTheme theme, JSONObject promo, boolean watchFaces,
                      Runnable action) {
        super(context); setOrientation(VERTICAL); int pad=dp(12); setPadding(pad,pad,pad,pad);
        setGravity(Gravity.TOP);
        float density=getResources().getDisplayMetrics().density;
        setBackground(new ThemedPanel(theme,density,watchFaces,false,false));
        // The ripple tint keeps the accent's RGB and forces alpha to 0x33, so accent 0xFFAA5500
        // becomes 0x33AA5500. The mask is a plain unstitched panel.
        CompatRipple.apply(this,ColorStateList.valueOf(
            (theme.color("accent")&0x00ffffff)|0x33000000),
            new ThemedPanel(theme,density,false,false,false));
        LinearLayout copy = new LinearLayout(context); copy.setGravity(Gravity.CENTER_VERTICAL);
        // An images array that is present and non-empty wins. Otherwise watch faces get a dial cue
        // and icon packs get a glyph labelled ICONS.
        View visual = promo.optJSONArray("images") != null &&
                promo.optJSONArray("images").length() > 0
                ? new PackIconPreview(context, promo.optJSONArray("images"), watchFaces ? 1 : 2)
                : watchFaces ? new WatchDialCue(context, theme) : new Glyph(context, theme, "ICONS");
        if(watchFaces){
            copy.setTag("watch_visual_row"); visual.setTag("watch_visual");
        }
        copy.addView(visual, new LayoutParams(dp(watchFaces?54:68),dp(52)));
        TextView category = ThemedActionButton.label(context,theme,promo.optString("category"),8,true);
        category.setTextColor(theme.color("accent")); category.setGravity(Gravity.END);
        // Zero width with weight 1 lets the category take all the row space left of the visual.
        category.setLetterSpacing(0.05f); copy.addView(category,new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
        addView(copy,new LayoutParams(LayoutParams.MATCH_PARENT,dp(52)));
        String title=promo.optString("title",watchFaces?"EXPLORE WATCH FACES":"FIND YOUR NEXT ICON PACK");
        TextView promoTitle=UiStyle.text(context,theme,title,
                UiStyle.Role.CARD);
        // Two minimum lines make one-line titles reserve the same height as wrapped ones.
        promoTitle.setMinLines(2); LayoutParams tp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);tp.topMargin=dp(8);addView(promoTitle,tp);
        addView(new View(context),new LayoutParams(1,0,1));
        TextView explore=UiStyle.action(context,theme,"EXPLORE →");
        explore.setMinHeight(dp(28));
        LayoutParams exploreParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT); exploreParams.topMargin=dp(4);
        addView(explore,exploreParams); setMinimumHeight(dp(94)); setFocusable(true); setClickable(true);
        setContentDescription(title + ". Explore"); setTag(watchFaces?"promo_watch_faces":"promo_icon_packs");
        for(int i=0;i<getChildCount();i++)
            getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        setOnClickListener(v->action.run());
    }
    @Override public CharSequence getAccessibilityClassName(){ return Button.class.getName(); }
    /**
     * Rounds dp to pixels, so 12dp at density 2.75 gives 33px.
     */
    private int dp(float value){ return Math.round(value*getResources().getDisplayMetrics().density); }
}
