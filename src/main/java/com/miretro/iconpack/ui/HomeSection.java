/*
 * Base vertical layout for home cards, holding the theme and small builders that every card
 * shares: dp conversion, themed, muted, accent and arrow-link labels, margin-aware adds, and the
 * panel background. actionable turns a whole card into one focusable click target with an
 * accent-tinted ripple. Subclasses call panel before their own setPadding, because panel resets
 * padding to 12dp on every side.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

// Tokenized, accessible selectable rows over the shared panel.
public class HomeSection extends LinearLayout {
	protected final PackTheme theme;

	public HomeSection(Context context, PackTheme theme) {
		super(context);
		this.theme = theme;
		setOrientation(VERTICAL);
	}

	/**
	 * Makes the entire card one accessible control; the description is what screen readers
	 * announce, so callers put the title and action words into it. The action is run on every
	 * click, so it must not be null.
	 */
	protected void actionable(String description, Runnable action) {
		setFocusable(true);
		setClickable(true);
		setContentDescription(description);
		setOnClickListener(v -> action.run());
		// Keeps the accent's RGB and replaces its alpha with 0x22, giving a faint wash: an accent
		// of 0xFFE04A1F becomes 0x22E04A1F.
		ColorStateList tint = ColorStateList.valueOf((theme.color("accent") & 0x00ffffff) | 0x22000000);
		CompatRipple.apply(this, tint, new ThemedPanel(theme, getResources().getDisplayMetrics().density, false, false, false));
	}

	/**
	 * Second argument is a top margin in dp, not a child index; children always go to the end,
	 * full width with wrapped height.
	 */
	protected void add(View child, int topMarginDp) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topMarginDp);
		addView(child, params);
	}

	protected TextView accent(String text, float size) {
		TextView label = text(text, size, true);
		label.setTextColor(theme.color("accent"));
		label.setLetterSpacing(.07f);
		return label;
    }

    /**
     * Rounds to the nearest pixel: 12dp at density 2.75 is 33px.
     */
    protected int dp(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    /**
     * Appends a right arrow to the text and enforces a 30dp minimum touch height; callers may
     * lower or raise it afterward.
     */
    protected TextView link(String text) {
        TextView label = UiStyle.action(getContext(), theme, text + " \u2192");
        label.setMinHeight(dp(30));
        label.setGravity(Gravity.CENTER_VERTICAL);
        return label;
    }

    protected TextView muted(String text, float size) {
        TextView label = text(text, size, false);
        label.setTextColor(theme.color("muted"));
        return label;
    }

	/**
	 * Any padding set before this call is overwritten with 12dp, so custom padding has to come
	 * after it.
	 */
	protected void panel(boolean selected, boolean border) {
		setBackground(new ThemedPanel(theme, getResources().getDisplayMetrics().density, selected, false, border));
		setPadding(dp(12), dp(12), dp(12), dp(12));
	}

	protected TextView text(String text, float size, boolean bold) {
		return ThemedActionButton.label(getContext(), theme, text, size, bold);
	}
}
