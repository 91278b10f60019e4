/*
 * Builds grid cells for a list of JSON entries in one of three layouts fixed at construction:
 * icons, products, or default cards with a caption. Entries whose integrationState is BUILT_IN get
 * a new card holding a live widget preview inflated from BasicWidgetProvider's views. Every other
 * entry fills a recycled cell found through its Holder tag and loads its image via AssetImages.
 * submit swaps in a copy of the list and refreshes the view.
 */
package com.miretro.iconpack.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.widgets.BasicWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CollectionAdapter extends BaseAdapter {
    private final ScreenKit ui; private List<JSONObject> items = new ArrayList<>(); private final boolean icons; private final boolean products;
    /**
     * Leaves products off, so the cell uses either the icon layout or the default card layout.
     */
    public CollectionAdapter(ScreenKit ui, boolean icons) { this(ui, icons, false); }
    public CollectionAdapter(ScreenKit ui, boolean icons, boolean products) { this.ui = ui; this.icons = icons; this.products = products; }
    @Override public int getCount() { return items.size(); } @Override public JSONObject getItem(int index) { return items.get(index); } @Override public long getItemId(int index) { return index; }
    @Override public View getView(int index, View reuse, ViewGroup parent) {
        JSONObject item = getItem(index);
        // A widget card is built anew on every call and tagged with a string, so the Holder check
        // below never recycles it.
        if ("BUILT_IN".equals(item.optString("integrationState"))) {
            LinearLayout card = ui.panel(false);
            View preview = BasicWidgetProvider.views(ui.context, item.optString("type")).apply(ui.context, card);
            // Click, clickable and focus are cleared on the inflated preview so it does not take
            // taps or focus meant for the card.
            preview.setOnClickListener(null); preview.setClickable(false); preview.setFocusable(false);
            card.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui.dp(104)));
            ui.add(card, ui.text(PackRepository.title(item), 18, true), 12);
            ui.add(card, ui.muted(item.optString("type") + " · Live device data", 11), 4);
            ui.add(card, ui.eyebrow("VIEW / ADD WIDGET →"), 10);
            card.setContentDescription(PackRepository.title(item) + ". View details"); card.setTag("live_widget");
            return card;
        }
        Holder holder; View row;
        // A reused row is accepted only if its tag is a Holder; a widget card passed in as reuse
        // is replaced.
        if (reuse == null || !(reuse.getTag() instanceof Holder)) {
            holder = new Holder(); holder.cell = ui.panel(false); holder.cell.setPadding(ui.dp(10), ui.dp(12), ui.dp(10), ui.dp(12));
            holder.cell.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.image = new ImageView(ui.context); holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER); holder.image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Image height is 76 dp for icons, 146 for products and 100 otherwise. Titles are 11,
            // 15 or 16 sp, bold except for icons, and icon and product titles keep at least two
            // lines so cells line up.
            holder.cell.addView(holder.image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui.dp(icons ? 76 : products ? 146 : 100)));
            holder.title = ui.text("", icons ? 11 : products ? 15 : 16, !icons); holder.title.setGravity(icons ? Gravity.CENTER : Gravity.START); holder.title.setMinLines(icons || products ? 2 : 1); holder.title.setMaxLines(2); holder.title.setEllipsize(TextUtils.TruncateAt.END);
            ui.add(holder.cell, holder.title, 5);
            holder.caption = ui.muted("", 11); holder.caption.setMinLines(1); holder.caption.setMaxLines(2); holder.caption.setEllipsize(TextUtils.TruncateAt.END);
            // The caption is attached only in the default layout; in the other two it is still
            // filled in below but never displayed.
            if (!icons && !products) ui.add(holder.cell, holder.caption, 3);
            holder.cell.setTag(holder); row = holder.cell;
        } else { holder = (Holder) reuse.getTag(); row = reuse; }
        JSONObject entry = getItem(index); holder.title.setText(PackRepository.title(entry));
        // INVISIBLE rather than GONE keeps the caption's space, so cells with and without captions
        // stay the same height.
        holder.caption.setText(PackRepository.caption(entry)); holder.caption.setVisibility(PackRepository.caption(entry).isEmpty() ? View.INVISIBLE : View.VISIBLE);
        holder.cell.setContentDescription(PackRepository.title(entry) + ". View details");
        // Icons ask for 256 px and other entries for 768; with AssetImages' sampling rule the
        // decoded side may be up to twice that.
        AssetImages.load(ui.context, holder.image, entry.optString("image"), icons ? 256 : 768); return row;
    }
    /**
     * Copying the list means later changes to the caller's list do not reach the adapter until it
     * is submitted again.
     */
    public void submit(List<JSONObject> submitted) { items = new ArrayList<>(submitted); notifyDataSetChanged(); }
    private static final class Holder { LinearLayout cell; ImageView image; TextView title; TextView caption; }
}
