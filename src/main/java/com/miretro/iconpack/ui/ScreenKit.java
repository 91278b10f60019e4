/*
 * Builds themed views for screens: layouts, panels, text styles, action labels, search fields,
 * image cues and an empty-state card. Every builder shares the context and theme given at
 * construction, and every builder converts dp sizes with the current display density, so callers
 * pass sizes in dp. Builders compose one another; for example, empty uses panel, row, column,
 * text, muted and add.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

/** Shared view builders for screens, styled from the pack theme. */
public final class ScreenKit {
    public final Context context; public final PackTheme theme;
    public ScreenKit(Context context, PackTheme theme){ this.context=context; this.theme=theme; }
    public LinearLayout column(){ LinearLayout v=new LinearLayout(context); v.setOrientation(LinearLayout.VERTICAL); return v; }
    /**
     * Keeps LinearLayout's default horizontal orientation and centers children vertically.
     */
    public LinearLayout row(){ LinearLayout h=new LinearLayout(context); h.setGravity(Gravity.CENTER_VERTICAL); return h; }
    /**
     * An unstitched themed surface with 16dp padding and 2dp elevation. Setting emphasized
     * switches it to the accent colors.
     */
    public LinearLayout panel(boolean emphasized){ LinearLayout l=column(); l.setBackground(new ThemedPanel(theme,context.getResources().getDisplayMetrics().density,emphasized,false,false)); l.setPadding(dp(16),dp(16),dp(16),dp(16)); l.setElevation(dp(2)); return l; }
    public TextView text(String value,float sp,boolean heading){ return ThemedActionButton.label(context,theme,value,sp,heading); }
    public TextView muted(String value,float sp){ TextView v=text(value,sp,false); v.setTextColor(theme.color("muted")); return v; }
    public TextView eyebrow(String title){ TextView v=text(title,10,true); v.setTextColor(theme.color("accent")); v.setLetterSpacing(.09f); return v; }
    /**
     * Actions are at least 48dp tall. Primary ones are centered with 12dp side padding on an
     * accent panel, and the others stay start-aligned as plain text. The label also serves as the
     * content description.
     */
    public TextView action(String label,boolean primary,Runnable click){ TextView v=UiStyle.action(context,theme,label);
        v.setGravity(Gravity.CENTER_VERTICAL); v.setMinHeight(dp(48)); v.setLetterSpacing(.035f);
        if(primary){
            v.setGravity(Gravity.CENTER); v.setPadding(dp(12),0,dp(12),0);
            v.setBackground(new ThemedPanel(theme,context.getResources().getDisplayMetrics().density,
                true,false,false));
        }
        clickable(v,label,click); return v; }
    /**
     * A single-line text field on an unstitched panel whose keyboard shows a search action. No
     * editor listener is attached here.
     */
    public EditText search(String hint){ EditText v=new EditText(context); v.setSingleLine(true); v.setTextSize(14); v.setTextColor(theme.color("text"));
        v.setHintTextColor(theme.color("muted")); v.setHint(hint); v.setTypeface(theme.font(false));
        v.setPadding(dp(12),dp(10),dp(12),dp(10)); v.setMinHeight(dp(52)); v.setBackground(new ThemedPanel(theme,context.getResources().getDisplayMetrics().density,false,false,false));
        v.setInputType(InputType.TYPE_CLASS_TEXT); v.setImeOptions(EditorInfo.IME_ACTION_SEARCH); return v; }
    public void clickable(View v,String description,Runnable click){
        v.setFocusable(true); v.setClickable(true); v.setContentDescription(description);
        // Uses the same ripple recipe as the cards: the accent RGB at alpha 0x33 over an
        // unstitched panel mask.
        CompatRipple.apply(v,ColorStateList.valueOf((theme.color("accent")&0x00ffffff)|0x33000000),
            new ThemedPanel(theme,context.getResources().getDisplayMetrics().density,false,false,false));
        v.setOnClickListener(x->click.run());
    }
    /**
     * Width and height are given in dp and converted here.
     */
    public View cue(JSONArray images,int width,int height){ View v=new PackIconPreview(context,images,3);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(dp(width),dp(height)); v.setLayoutParams(lp); return v; }
    public View empty(String title,String instruction,View mark){
        LinearLayout l=panel(false); l.setTag("collection_empty"); LinearLayout r=row();
        if(mark!=null) r.addView(mark,new LinearLayout.LayoutParams(dp(60),dp(60)));
        LinearLayout copy=column(); add(copy,text(title,19,true),0); add(copy,muted(instruction,12),6);
        // The 12dp gap before the copy applies only when a mark is shown, so without a mark the
        // text starts flush.
        LinearLayout.LayoutParams cp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1); cp.setMarginStart(dp(mark==null?0:12)); r.addView(copy,cp);
        l.addView(r); return l;
    }
    public void add(LinearLayout parent,View child,int topMarginDp){
        // Children fill the parent's width, and a margin of 0 adds them flush.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); lp.topMargin=dp(topMarginDp); parent.addView(child,lp); }
    public int dp(float value){ return Math.round(value*context.getResources().getDisplayMetrics().density); }
}
