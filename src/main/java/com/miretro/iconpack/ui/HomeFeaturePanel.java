/*
 * Builds one of two home cards from a single flag: a selected "Apply" card with a full-width
 * artwork strip, or a "Widgets" card with a small icon beside a live clock and battery readout.
 * The constructor stacks title, tagline, artwork row, a flexible spacer and a call-to-action link,
 * then fills the readout once through refreshDevice. The time and battery fields exist only in the
 * widgets variant, and refreshDevice relies on that to do nothing for Apply. The whole card
 * becomes the click target through actionable.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONArray;

// Apply/Widgets use the same framed row: small pack art beside the action.
public final class HomeFeaturePanel extends HomeSection {
	/**
	 * Created only when the widgets flag is set; stays null for the Apply variant, which is what
	 * makes refreshDevice return early.
	 */
	private TextView time;
    private TextView battery;

    public HomeFeaturePanel(Context context, PackTheme theme, JSONArray previews, boolean widgets, Runnable action) {
		super(context, theme);
		setTag(widgets ? "home_feature_widgets" : "home_feature_apply");
        // Apply is drawn as the selected panel, Widgets as unselected; both get a border.
        panel(!widgets, true);
		setPadding(dp(12), dp(12), dp(12), dp(12));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);

        // Widgets narrows the artwork to a 64dp column so the clock column beside it can take the
        // remaining weighted width; Apply lets the single preview span the row.
        row.addView(new PackIconPreview(context, previews, 1), new LinearLayout.LayoutParams(widgets ? dp(64) : ViewGroup.LayoutParams.MATCH_PARENT, dp(68)));

        if (widgets) {
            LinearLayout clock = new LinearLayout(context);
            clock.setOrientation(LinearLayout.VERTICAL);
            time = text("", 15, true);
            time.setMaxLines(1);
            CompatText.autoSize(time, 10, 15);
            clock.addView(time);
            battery = muted("", 9);
            clock.addView(battery);
            row.addView(clock, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
		add(UiStyle.text(context, theme, widgets ? "WIDGETS HUB" : "APPLY ICON PACK", UiStyle.Role.FEATURE), 0);
        add(UiStyle.text(context, theme, widgets ? "Clock \u00b7 Calendar \u00b7 Battery" : "Your pack. Your launcher.", UiStyle.Role.SECONDARY), 4);
        LinearLayout.LayoutParams preview = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(68));
        preview.topMargin = dp(8);
        addView(row, preview);
        // Zero-height view with weight 1 absorbs any extra card height, pushing the link to the
        // bottom when the card is stretched taller than its content.
        addView(new View(context), new LinearLayout.LayoutParams(1, 0, 1f));
        TextView call = link(widgets ? "OPEN HUB" : "APPLY");
        call.setMinHeight(dp(28));
        add(call, 4);
        // Must run after time and battery are created, so the first frame already shows real
        // values instead of empty text.
        refreshDevice();
		actionable(widgets ? "Widgets Hub. Live device time and battery. Open hub" : "Apply icon pack. Apply", action);
    }

    public void refreshDevice() {
        // Apply cards never create the readout views, so there is nothing to update.
        if (time == null) return;
        // Uses the device's 12/24-hour preference for the time pattern.
        time.setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
        BatteryManager manager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        int level = manager == null ? -1 : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // A missing battery service (-1) or any reading outside 0..100 shows "Device time"
        // instead; a reading of 57 shows "57% battery".
        battery.setText(level < 0 || level > 100 ? "Device time" : level + "% battery");
    }
}
