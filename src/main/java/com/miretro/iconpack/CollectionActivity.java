/*
 * Shows one destination's items from the repository as a searchable grid, a single featured
 * watch-face card, or an empty-state page. onCreate picks the destination, loads the item list and
 * calls renderCollection, which clears the host and rebuilds it. Search text and category chips
 * write into the shared query and category fields and call filter to update the grid. Those fields
 * are also saved in the instance state. For watch faces, a refresh runs on a background thread and
 * hands its result back to the UI thread, which re-renders only when the item list has changed.
 */
package com.miretro.iconpack;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.data.WatchCatalogRepository;
import com.miretro.iconpack.ui.AssetImages;
import com.miretro.iconpack.ui.CollectionAdapter;
import com.miretro.iconpack.ui.WatchDialCue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CollectionActivity extends ScreenActivity {
    /**
     * Full unfiltered item list; filter always starts from it, and only a refresh with different
     * content replaces it.
     */
    private List<JSONObject> all;
    private CollectionAdapter adapter;
    private GridView grid;
    private View noResults;
    private TextView count;
    private Destination destination;
    /**
     * The ALL chip sets category to the empty string. Neither field is reset by renderCollection,
     * so a re-render keeps the active search and chip.
     */
    private String category = "", query = "";
    /**
     * Blocks overlapping refreshes; it is cleared only in the UI callback, after the finishing
     * check.
     */
    private boolean refreshing;
    /**
     * A single thread runs refreshes one at a time, away from the main thread.
     */
    private final ExecutorService catalogWorker = Executors.newSingleThreadExecutor();

    @Override protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        destination = destination(Destination.ICONS);
        shell(destination == Destination.ICONS ? "Icon Library" : destination.title,
                destination == Destination.WATCH_FACES || destination == Destination.ICON_PACKS ? repository.publisher() : repository.name());
        all = repository.items(destination);
        renderCollection(saved);
        if (destination == Destination.WATCH_FACES) refreshCatalog();
    }

    @Override protected void onDestroy() {
        // Stops queued or running refresh work; the UI callback separately returns early if the
        // activity is destroyed.
        catalogWorker.shutdownNow();
        super.onDestroy();
    }

    private void refreshCatalog() {
        String url = repository.pack.optString("watchFaceFeedUrl");
        // org.json's optString yields an empty string for a missing key, so a pack without a feed
        // URL never refreshes.
        if (refreshing || url.isEmpty()) return;
        refreshing = true;
        catalogWorker.execute(() -> {
            // Network work happens here on the worker thread; a false result later adds the
            // offline banner.
            boolean refreshed = new WatchCatalogRepository(getApplicationContext()).refresh(url);
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                refreshing = false;
                List<JSONObject> fresh = repository.items(destination);
                // Lists are compared by their JSON text, so an unchanged catalog leaves the
                // current grid, scroll position and search box untouched.
                if (!fresh.toString().equals(all.toString())) {
                    all = fresh;
                    // Passing null skips restoring from the bundle, but the current query and
                    // category still apply.
                    renderCollection(null);
                }
                if (!refreshed) {
                    TextView status = ui.action("OFFLINE COLLECTION · RETRY →", false,
                            () -> { renderCollection(null); refreshCatalog(); });
                    // Index 0 places the banner above every other view in the host.
                    host.addView(status, 0);
                }
            });
        });
    }

    private void renderCollection(Bundle saved) {
        host.removeAllViews();
        // These are cleared so later calls never touch views from a previous render. The empty and
        // featured paths leave them null, which is why onSaveInstanceState checks grid.
        grid = null; adapter = null;
        if (all.isEmpty()) { emptyCollection(); return; }
        // Exactly one watch face is shown as a featured card instead of a one-cell grid.
        boolean featuredWatch = destination == Destination.WATCH_FACES && all.size() == 1;
        if (featuredWatch) { featuredWatch(all.get(0)); return; }
        boolean catalog = destination == Destination.ICON_PACKS || destination == Destination.WATCH_FACES;
        count = ui.eyebrow("");
        count.setTag("collection_count");
        ui.add(host, count, 0);
        EditText search = ui.search(destination == Destination.ICONS ? "Search icons" : "Search this collection");
        search.setTag("collection_search");
        ui.add(host, search, 9);
        // TreeSet sorts and de-duplicates categories; items with a blank category add no chip.
        Set<String> tags = new TreeSet<>();
        for (JSONObject item : all) if (!item.optString("category").isEmpty()) tags.add(item.optString("category"));
        if (!tags.isEmpty()) {
            HorizontalScrollView chips = new HorizontalScrollView(this);
            chips.setHorizontalScrollBarEnabled(false);
            LinearLayout row = ui.row();
            chips.addView(row);
            ArrayList<String> allTags = new ArrayList<>();
            // The empty string goes first so the ALL chip leads the row.
            allTags.add(""); allTags.addAll(tags);
            for (String tag : allTags) {
                TextView chip = ui.action(tag.isEmpty() ? "ALL" : tag.toUpperCase(Locale.ROOT), false,
                        () -> { category = tag; filter(); });
                chip.setPadding(ui.dp(8.0F), 0, ui.dp(12.0F), 0);
                chip.setTag("category_" + tag);
                row.addView(chip);
            }
            ui.add(host, chips, 2);
        }
        noResults = ui.empty("No matches", "Try a different name or filter.", null);
        noResults.setVisibility(View.GONE);
        ui.add(host, noResults, 10);
        grid = new GridView(this);
        grid.setTag("collection_grid");
        grid.setClipToPadding(false); grid.setPadding(0, ui.dp(9.0F), 0, ui.dp(4.0F));
        grid.setVerticalSpacing(ui.dp(12.0F)); grid.setHorizontalSpacing(ui.dp(12.0F));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Screen width minus 36 dp is divided by fontScale, so larger text yields fewer columns.
        // For example, 411 dp at scale 1.0 gives 375.
        float availableDp = (getResources().getConfiguration().screenWidthDp - 36) / getResources().getConfiguration().fontScale;
        // Widgets use 1 column and catalogs use 2. With 375 dp available, icons get 375/96 = 3
        // columns (capped at 5), and other destinations get 375/145 = 2 columns (capped at 3).
        // Every case gets at least 1.
        int columns = destination == Destination.WIDGETS ? 1 : catalog ? 2
                : Math.max(1, Math.min(destination == Destination.ICONS ? 5 : 3,
                        (int) (availableDp / (destination == Destination.ICONS ? 96 : 145))));
        grid.setNumColumns(columns);
        adapter = new CollectionAdapter(ui, destination == Destination.ICONS, catalog);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, pos, id) ->
                Navigator.detail(this, destination, adapter.getItem(pos).optString("id")));
        host.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (saved != null) {
            category = saved.getString("category", ""); query = saved.getString("query", "");
        }
        // The text is set before the watcher is attached, so restoring the query does not fire
        // onTextChanged; filter runs once explicitly.
        search.setText(query); filter();
        // Selection is restored after filtering, so the saved position indexes the filtered list.
        if (saved != null) grid.setSelection(saved.getInt("position", 0));
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {
                query = s.toString(); filter();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    private void featuredWatch(JSONObject item) {
        LinearLayout scroll = scrolling();
        ui.add(scroll, ui.eyebrow("WEAR OS COLLECTION"), 0);
        LinearLayout card = ui.panel(true);
        card.setTag("featured_product");
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setContentDescription(PackRepository.title(item));
        // Image height is screen width minus 64 dp, clamped to 200–340. For example, 360 dp gives
        // 296, 600 gives 340 and 240 gives 200.
        int imageSize = Math.min(340, Math.max(200, getResources().getConfiguration().screenWidthDp - 64));
        card.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(imageSize)));
        AssetImages.load(this, image, item.optString("image"), 1200);
        if (!item.optString("status").isEmpty()) ui.add(card, ui.eyebrow(item.optString("status")), 12);
        ui.add(card, ui.text(PackRepository.title(item), 24.0F, true), 7);
        if (!item.optString("description").isEmpty()) ui.add(card, ui.muted(item.optString("description"), 14.0F), 9);
        TextView action = ui.action("VIEW WATCH FACE →", true,
                () -> Navigator.detail(this, destination, item.optString("id")));
        action.setTag("featured_product_action");
        ui.add(card, action, 16);
        ui.add(scroll, card, 12);
    }

    private void emptyCollection() {
        LinearLayout out = scrolling(); String title, body; View art;
        switch (destination) {
            case WALLPAPERS:
                title = "No wallpapers yet";
                body = "Wallpapers for this pack will appear here when available.";
                art = ui.cue(repository.cues(destination), 60, 60); break;
            case WIDGETS:
                title = "No widget previews yet";
                body = "Clock, battery and other widget previews will appear here when available.";
                art = ui.cue(repository.cues(destination), 60, 60); break;
            case WATCH_FACES:
                title = "No watch faces listed yet";
                body = "Explore Wear OS designs here when the collection is available.";
                art = new WatchDialCue(this, theme); break;
            case ICON_PACKS:
                title = "No other packs listed yet";
                body = "Discover more collections here when they become available.";
                // Icon-pack artwork comes from the pack's promotions.iconPacks.images array.
                art = ui.cue(repository.pack.optJSONObject("promotions").optJSONObject("iconPacks").optJSONArray("images"), 60, 60); break;
            default:
                title = "No icons supplied";
                body = "This pack has no library artwork available yet.";
                art = null; break;
        }
        // The eyebrow reads WEAR OS COLLECTION, MORE FROM plus the publisher, or YOUR plus the
        // upper-cased destination title.
        ui.add(out, ui.eyebrow(destination == Destination.WATCH_FACES ? "WEAR OS COLLECTION"
                : destination == Destination.ICON_PACKS ? "MORE FROM " + repository.publisher()
                : "YOUR " + destination.title.toUpperCase(Locale.ROOT)), 0);
        ui.add(out, ui.empty(title, body, art), 12);
        if (destination == Destination.WIDGETS)
            ui.add(out, ui.muted("Preview catalog · no installable widgets supplied.", 11.0F), 12);
        if (destination == Destination.ICON_PACKS)
            ui.add(out, ui.muted("Current pack: " + repository.name(), 11.0F), 12);
    }

    private void filter() {
        List<JSONObject> filtered = PackRepository.filter(all, query, category);
        adapter.submit(filtered);
        // ICONS stays plural even for a single icon; ITEM follows the total it stands after.
        String unit = destination == Destination.ICONS
                ? "ICONS" : all.size() == 1 ? "ITEM" : "ITEMS";
        // The prefix appears only while the filter hides something. For example, 5 of 40 icons
        // matching gives "5 OF 40 ICONS · SUPPLIED COLLECTION", and one wallpaper with no filter
        // gives "1 ITEM".
        count.setText((filtered.size() == all.size() ? "" : filtered.size() + " OF ")
                + all.size() + " " + unit
                + (destination == Destination.ICONS ? " · SUPPLIED COLLECTION" : ""));
        // The no-matches notice and the grid are shown alternately, never both.
        noResults.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        grid.setVisibility(filtered.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("query", query); state.putString("category", category);
        // Position is saved only when a grid was built; empty and featured pages have none.
        if (grid != null) state.putInt("position", grid.getFirstVisiblePosition());
    }
}
