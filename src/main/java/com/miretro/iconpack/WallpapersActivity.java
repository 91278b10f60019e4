/*
 * Shows a pack's wallpaper feed. The feed is fetched on a single background thread and the result
 * is handed back to the UI thread, which renders either an error with a retry action or a
 * searchable grid of cards. Tapping a card opens DetailActivity with that item's JSON. A
 * generation counter makes sure only the newest load can replace the on-screen state. The search
 * text lives in `query`, which survives activity recreation through the saved-state bundle.
 */
package com.miretro.iconpack;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.data.WallpaperRepository;
import com.miretro.iconpack.ui.RemoteImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class WallpapersActivity extends ScreenActivity {
    /**
     * One thread runs the loads one at a time, in the order they were submitted, so a retry queues
     * behind a pending fetch.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Each load captures the value it increments; a result whose captured value no longer matches
     * is discarded.
     */
    private int generation = 0;
    /**
     * Full list from the last accepted load; `visible` is the subset matching `query`, and both
     * the adapter and the click handler read `visible`.
     */
    private List<JSONObject> all = new ArrayList<>();
    private List<JSONObject> visible = new ArrayList<>();
    private String query = "";

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        shell("Wallpapers", repository.name());
        // The query is restored before loading so that the first render already filters by the
        // restored text.
        if (saved != null) query = saved.getString("query", "");
        load();
    }

    private void load() {
        // For example, pressing retry while the first load is pending raises generation from 1 to
        // 2, so the first result, which captured 1, is dropped.
        int current = ++generation;
        host.removeAllViews();
        ui.add(host, ui.empty("Loading wallpapers", "Connecting to this pack's collection…", ui.cue(repository.cues(Destination.WALLPAPERS), 60, 60)), 0);
        // A missing or JSON-null feed URL becomes an empty string before it is passed to the
        // repository.
        final String url = repository.pack.isNull("wallpaperFeedUrl") ? "" : repository.pack.optString("wallpaperFeedUrl");
        worker.execute(() -> {
            // Runs on the worker thread and uses the application context rather than the activity.
            WallpaperRepository.Result result = new WallpaperRepository(getApplicationContext()).load(url);
            runOnUiThread(() -> {
                // Drop results of a superseded load or of a closed screen.
                if (isFinishing() || isDestroyed() || current != generation) return;
                all = result.items;
                render(result);
            });
        });
    }

    private void render(WallpaperRepository.Result result) {
        host.removeAllViews();
        // An empty result shows the repository's message plus a retry action that calls load
        // again.
        if (all.isEmpty()) {
            ui.add(host, ui.empty("Wallpapers unavailable", result.message, ui.cue(repository.cues(Destination.WALLPAPERS), 60, 60)), 0);
            TextView retry = ui.action("RETRY →", false, this::load);
            retry.setTag("wallpaper_retry");
            ui.add(host, retry, 8);
            return;
        }
        LinearLayout countRow = ui.row();
        TextView count = ui.eyebrow(all.size() + " WALLPAPERS" + (result.cached ? " · SAVED" : ""));
        countRow.addView(count, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        countRow.addView(ui.action("RETRY", false, this::load));
        host.addView(countRow);
        if (!result.message.isEmpty()) ui.add(host, ui.muted(result.message, 11), 2);
        EditText search = ui.search("Search wallpapers or categories"); search.setTag("wallpaper_search"); ui.add(host, search, 4);
        GridView grid = new GridView(this);
        grid.setTag("wallpaper_grid");
        // For example, a width of 360dp at font scale 1.0 gives 324/145, which is 2 columns; at
        // scale 1.3 it gives 249/145, which is 1 column. Math.max keeps at least one column.
        int width = (int) ((getResources().getConfiguration().screenWidthDp - 36) / getResources().getConfiguration().fontScale);
        int columns = Math.max(1, (int) (width / 145f));
        grid.setNumColumns(columns);
        grid.setVerticalSpacing(ui.dp(12));
        grid.setHorizontalSpacing(ui.dp(12));
        grid.setPadding(0, ui.dp(8), 0, 0);
        // Every call reads the current `visible` field, so reassigning it and calling
        // notifyDataSetChanged is enough to refresh the grid.
        BaseAdapter adapter = new BaseAdapter() {
            @Override public int getCount() { return visible.size(); }
            @Override public JSONObject getItem(int i) { return visible.get(i); }
            @Override public long getItemId(int i) { return i; }
            @Override public View getView(int i, View old, ViewGroup parent) {
                LinearLayout card;
                if (old == null) {
                    card = ui.panel(false); card.setPadding(ui.dp(7), ui.dp(7), ui.dp(7), ui.dp(10));
                    ImageView image = new ImageView(WallpapersActivity.this); image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    card.addView(image, new LinearLayout.LayoutParams(MATCH_PARENT, ui.dp(218)));
                    TextView title = ui.text("", 13, true); title.setMaxLines(1); title.setEllipsize(TextUtils.TruncateAt.END); ui.add(card, title, 5);
                    TextView category = ui.muted("", 10); ui.add(card, category, 2);
                    // The child views are stored in the tag so that recycled cards skip rebuilding
                    // them; the code below relies on the order image, title, category.
                    card.setTag(new View[]{image, title, category});
                } else card = (LinearLayout) old;
                View[] views = (View[]) card.getTag();
                ImageView image = (ImageView) views[0];
                TextView title = (TextView) views[1];
                TextView category = (TextView) views[2];
                JSONObject item = getItem(i);
                title.setText(item.optString("title"));
                category.setText(item.optString("category"));
                RemoteImage.load(WallpapersActivity.this, image, item.optString("thumbnailUrl"), () -> category.setText("Preview unavailable · tap to retry"));
                card.setContentDescription(item.optString("title") + ". Preview wallpaper");
                return card;
            }
        };
        // Filtering happens before the adapter is attached, so the first layout already honors a
        // restored query.
        visible = PackRepository.filter(all, query, "");
        grid.setAdapter(adapter);
        // The position indexes `visible`, not `all`, so the detail screen receives the filtered
        // item serialized as a string.
        grid.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, DetailActivity.class).putExtra("destination", Destination.WALLPAPERS.name()).putExtra("remote_item", visible.get(position).toString())));
        // The grid shows this view in its place whenever `visible` is empty.
        TextView empty = ui.muted("No wallpapers match your search.", 13); empty.setGravity(Gravity.CENTER); host.addView(empty); grid.setEmptyView(empty);
        host.addView(grid, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        // The text is set before the watcher is attached, so restoring it does not fire a
        // refilter, and the count keeps its total-only form until the user types.
        search.setText(query);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int i, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int i, int b, int c) {
                // For example, narrowing 40 items to 3 matches relabels the count as "3 OF 40
                // WALLPAPERS".
                query = s.toString(); visible = PackRepository.filter(all, query, ""); adapter.notifyDataSetChanged(); count.setText(visible.size() + " OF " + all.size() + " WALLPAPERS" + (result.cached ? " · SAVED" : ""));
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); outState.putString("query", query); }

    /**
     * Bumping the generation makes any queued UI callback drop its result, and shutdownNow
     * interrupts a fetch that is still running.
     */
    @Override protected void onDestroy() { generation++; worker.shutdownNow(); super.onDestroy(); }
}
