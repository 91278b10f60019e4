/*
 * Shows installed launcher apps that the pack does not yet cover, lets the user pick some into a
 * request draft, and sends the request by email with a ZIP attachment. onCreate checks the pack's
 * request settings and builds the search box, the list and the review button. Each onResume builds
 * a new draft and starts a background scan. The scan fills apps, filter narrows apps to filtered,
 * and refresh updates the adapter and all the labels. Reviewing checks the draft again, builds the
 * ZIP on a worker thread, and opens a chooser limited to email apps. The lists and loaded flag
 * change only on the UI thread, and a generation counter throws away results from older scans.
 */
package com.miretro.iconpack;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miretro.iconpack.data.IconCoverage;
import com.miretro.iconpack.data.RequestArchive;
import com.miretro.iconpack.data.RequestCandidates;
import com.miretro.iconpack.data.RequestDraft;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class RequestsActivity extends ScreenActivity {
    /**
     * apps holds every uncovered candidate from the latest scan. filtered is the subset that
     * matches the search query, and it is the list the adapter reads.
     */
    private final List<JSONObject> apps = new ArrayList<>();
    private final List<JSONObject> filtered = new ArrayList<>();
    /**
     * Keyed by the flattened component string and capped at 64 entries. It stores ConstantState
     * rather than Drawable so that each row gets its own drawable instance through newDrawable.
     */
    private final LruCache<String, Drawable.ConstantState> icons = new LruCache<>(64);
    /**
     * Two threads shared by icon loading, app scans and ZIP building. onDestroy shuts them down.
     */
    private final ExecutorService worker = Executors.newFixedThreadPool(2);
    private RequestDraft draft;
    private JSONObject config;
    private BaseAdapter adapter;
    private TextView count;
    private TextView emptyLabel;
    private TextView review;
    private String query = "";
    /**
     * Bumped by every reload. A scan applies its result only if its token still equals this value.
     */
    private int generation;
    /**
     * False until the first scan result is applied. It decides the loading texts and whether the
     * review button is enabled.
     */
    private boolean loaded;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        draft = new RequestDraft(this);
        shell("Request Icons", repository.name());
        config = repository.pack.optJSONObject("requests");
        // The screen works only when the requests section exists, "enabled" is not false (missing
        // means true), the method is exactly "email" and an address is set. Otherwise only the
        // empty card is added and the method returns before count, emptyLabel, review and adapter
        // are assigned, so refresh checks each of them for null.
        if (config == null || !config.optBoolean("enabled", true)
                || !"email".equals(config.optString("method"))
                || config.optString("email").isEmpty()) {
            ui.add(host, ui.empty("Requests unavailable",
                    "No request email is configured for this pack.",
                    ui.cue(repository.cues(Destination.REQUEST), 60, 60)), 0);
            return;
        }

        EditText search = ui.search("Search installed apps");
        search.setTag("request_search");
        ui.add(host, search, 0);
        LinearLayout controls = ui.row();
        count = ui.muted("Reading installed apps…", 11);
        count.setTag("request_count");
        controls.addView(count, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // Adds only the rows that match the current search, not every uncovered app.
        TextView select = ui.action("SELECT ALL", false, () -> {
            draft.selectAll(filtered);
            refresh();
        });
        select.setTag("request_select_all");
        controls.addView(select);
        ui.add(host, controls, 6);

        ListView list = new ListView(this);
        list.setTag("request_apps");
        // Keeps the RGB of the border color and replaces its alpha with 0x55, which is about one
        // third opacity.
        list.setDivider(new ColorDrawable((theme.color("border") & 0x00FFFFFF) | 0x55000000));
        list.setDividerHeight(ui.dp(1));
        list.setClipToPadding(false);
        list.setPadding(0, 0, 0, ui.dp(8));
        // Reads filtered live, so every change to that list must be followed by
        // notifyDataSetChanged, which refresh calls.
        adapter = new BaseAdapter() {
            @Override public int getCount() { return filtered.size(); }
            @Override public JSONObject getItem(int position) { return filtered.get(position); }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View view, ViewGroup parent) {
                View root;
                // Only a new row builds its child views. A recycled row reuses the view array
                // stored in its tag.
                if (view == null) {
                    LinearLayout row = ui.row();
                    row.setPadding(ui.dp(4), ui.dp(12), ui.dp(2), ui.dp(12));
                    row.setMinimumHeight(ui.dp(82));
                    ImageView icon = new ImageView(RequestsActivity.this);
                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    row.addView(icon, new LinearLayout.LayoutParams(ui.dp(44), ui.dp(44)));

                    LinearLayout texts = ui.column();
                    TextView title = ui.text("", 15, true);
                    title.setMaxLines(1);
                    title.setEllipsize(TextUtils.TruncateAt.END);
                    TextView status = ui.muted("", 11);
                    TextView packageName = ui.muted("", 10);
                    packageName.setMaxLines(1);
                    packageName.setEllipsize(TextUtils.TruncateAt.END);
                    texts.addView(title);
                    ui.add(texts, status, 3);
                    ui.add(texts, packageName, 3);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    textParams.setMarginStart(ui.dp(12));
                    row.addView(texts, textParams);

                    CheckBox check = new CheckBox(RequestsActivity.this);
                    // The checkbox is display only: if it were clickable or focusable it would
                    // take the touch, and the list's item click would never fire.
                    check.setClickable(false);
                    check.setFocusable(false);
                    check.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    check.setButtonTintList(new ColorStateList(
                            new int[][] {{android.R.attr.state_checked}, {}},
                            new int[] {theme.color("accent"), theme.color("muted")}));
                    row.addView(check, new LinearLayout.LayoutParams(ui.dp(44), ui.dp(48)));
                    // Row children kept as a view holder: icon, title, status, package, check.
                    row.setTag(new View[] {icon, title, status, packageName, check});
                    root = row;
                } else {
                    root = view;
                }
                View[] holder = (View[]) root.getTag();
                JSONObject app = getItem(position);
                String id = app.optString("id");
                boolean selected = draft.contains(id);
                ((TextView) holder[1]).setText(app.optString("label"));
                // Selected takes precedence over Requested. For example, an app requested before
                // and selected again shows "Selected" in the accent color.
                String state = selected ? "Selected"
                        : draft.wasRequested(id) ? "Requested" : "Not requested";
                ((TextView) holder[2]).setText(state);
                ((TextView) holder[2]).setTextColor(selected ? theme.color("accent")
                        : theme.color("muted"));
                ((TextView) holder[3]).setText(app.optString("packageName"));
                ((CheckBox) holder[4]).setChecked(selected);
                loadIcon((ImageView) holder[0], app.optString("component"));
                // The icon and checkbox are hidden from accessibility, so the row's description
                // carries both the label and the state.
                root.setContentDescription(app.optString("label") + ", " + state);
                return root;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            draft.toggle(filtered.get(position));
            refresh();
        });
        // The list and the empty label both get zero height and weight 1. setEmptyView shows only
        // one of them at a time, and the visible one fills the space.
        host.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        emptyLabel = ui.muted("Reading installed apps…", 13);
        emptyLabel.setGravity(Gravity.CENTER);
        host.addView(emptyLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        list.setEmptyView(emptyLabel);

        review = ui.action("REVIEW DRAFT", true, this::reviewDraft);
        review.setTag("request_review");
        ui.add(host, review, 8);
        ui.add(host, ui.muted("To: " + config.optString("email"), 10), 8);

        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
            // Every keystroke stores the query and refilters the list at once.
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                query = text.toString();
                filter();
            }
            public void afterTextChanged(Editable text) {}
        });
        // Runs after the listener is attached so that the restored query goes through
        // onTextChanged and sets both query and filtered.
        if (state != null) search.setText(state.getString("query", ""));
        // Shows the loading state only. The scan itself starts in onResume.
        refresh();
    }

    /**
     * Takes a cache hit at once. On a miss it clears the image and loads the activity icon on a
     * worker thread, caching it when it has a ConstantState. Rows without a matching activity keep
     * an empty image.
     */
    private void loadIcon(ImageView target, String component) {
        // The tag marks which component the recycled view currently shows.
        target.setTag(component);
        Drawable.ConstantState cached = icons.get(component);
        if (cached != null) {
            target.setImageDrawable(cached.newDrawable(getResources()));
            return;
        }
        // Clears the recycled view's old image so it does not show the previous app's icon while
        // the new one loads.
        target.setImageDrawable(null);
        worker.execute(() -> {
            try {
                Drawable icon = getPackageManager().getActivityIcon(ComponentName.unflattenFromString(component));
                if (icon.getConstantState() != null) icons.put(component, icon.getConstantState());
                runOnUiThread(() -> {
                    // The tag check drops the result if the view has since been rebound to another
                    // component.
                    if (!isDestroyed() && component.equals(target.getTag())) target.setImageDrawable(icon);
                });
            } catch (PackageManager.NameNotFoundException ignored) {}
        });
    }

    /**
     * Rebuilds filtered from apps using the current query, then redraws.
     */
    private void filter() {
        filtered.clear();
        filtered.addAll(RequestCandidates.filter(apps, query));
        refresh();
    }

    /**
     * Rescans installed apps on the calling thread against freshly loaded coverage. It removes
     * draft entries that are no longer eligible, then refilters.
     */
    private void revalidate() {
        apps.clear();
        apps.addAll(RequestCandidates.installed(this, IconCoverage.load(this)));
        draft.retainEligible(apps);
        filter();
    }

    private void reviewDraft() {
        // Rechecks first so that apps which gained an icon since the last scan drop out of the
        // draft before the message is built.
        revalidate();
        if (draft.size() == 0) {
            feedback("No uncovered apps remain in this draft.");
            return;
        }
        TextView message = ui.text("To: " + config.optString("email") + "\n\n"
                + draft.text(repository.name()), 13, false);
        message.setTextIsSelectable(true);
        message.setPadding(ui.dp(20), ui.dp(12), ui.dp(20), ui.dp(12));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(message);
        new AlertDialog.Builder(this)
                .setTitle("Review icon request")
                .setView(scroll)
                .setNegativeButton("Back", null)
                .setNeutralButton("Mark requested", (dialog, which) ->
                        new AlertDialog.Builder(this)
                                .setTitle("Already sent this request?")
                                .setMessage("Email apps do not report whether you sent a message. "
                                        + "Mark these apps only if you have sent the request.")
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("Mark requested", (d, w) -> {
                                    // Runs only after the second confirmation, since the app
                                    // cannot tell whether the email was actually sent.
                                    draft.markRequested();
                                    refresh();
                                }).show())
                .setPositiveButton("Open email", (dialog, which) -> {
                    // Checks again, because the installed apps or coverage may have changed while
                    // the dialog was open.
                    revalidate();
                    if (draft.size() == 0) {
                        feedback("No uncovered apps remain in this draft.");
                        return;
                    }
                    // The items and body text are taken on the UI thread before the worker starts,
                    // so the ZIP and the body come from the same draft state.
                    List<JSONObject> snapshot = draft.items();
                    String text = draft.text(repository.name());
                    // The button is disabled while the ZIP is built. refresh on either path
                    // restores its label and enabled state.
                    review.setEnabled(false);
                    review.setText("PREPARING ZIP…");
                    worker.execute(() -> {
                        try {
                            Uri uri = RequestArchive.create(this, snapshot);
                            runOnUiThread(() -> {
                                // If the activity is closing, the chooser is skipped and the ZIP
                                // result is dropped.
                                if (isFinishing() || isDestroyed()) return;
                                refresh();
                                try { startActivity(attachmentChooser(uri, text)); }
                                catch (ActivityNotFoundException ignored) {
                                    feedback("No email app supports ZIP attachments. Install or configure an email app.");
                                }
                            });
                        } catch (Exception e) {
                            runOnUiThread(() -> {
                                if (isDestroyed()) return;
                                refresh();
                                feedback("Request ZIP could not be prepared. Review the selection and try again. "
                                        + (e instanceof IOException ? e.getMessage() : ""));
                            });
                        }
                    });
                }).show();
    }

    /**
     * Collects packages that handle mailto: in query order; the LinkedHashSet drops duplicates. It
     * keeps copies of the send intent pinned to each package that can also resolve it. For
     * example, with three mailto apps of which one cannot receive an application/zip send, two
     * targets remain: the first becomes the chooser's main intent and the second goes into
     * EXTRA_INITIAL_INTENTS.
     */
    private Intent attachmentChooser(Uri attachment, String text) {
        Intent send = attachmentIntent(config.optString("email"), repository.name(), text, attachment);
        // Offer the attachment only to apps that also handle mailto: links.
        Set<String> emailPackages = new LinkedHashSet<>();
        for (ResolveInfo resolved : getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0)) {
            emailPackages.add(resolved.activityInfo.packageName);
        }
        ArrayList<Intent> targets = new ArrayList<>();
        for (String packageName : emailPackages) {
            Intent target = new Intent(send).setPackage(packageName);
            if (target.resolveActivity(getPackageManager()) != null) targets.add(target);
        }
        if (targets.isEmpty()) throw new ActivityNotFoundException();
        Intent choose = Intent.createChooser(targets.remove(0), "Send icon request");
        choose.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Intent[0]));
        // The clip data and read grant are copied onto the chooser so that URI read permission
        // reaches whichever app is picked.
        choose.setClipData(send.getClipData());
        choose.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return choose;
    }

    /**
     * Builds an ACTION_SEND intent with the ZIP as a stream extra, one recipient, and a subject
     * such as "Retro — icon request" for name "Retro". The raw-URI ClipData together with the read
     * flag grants the receiving app read access to the attachment URI.
     */
    public static Intent attachmentIntent(String email, String name, String text, Uri attachment) {
        Intent attach = new Intent(Intent.ACTION_SEND)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_EMAIL, new String[] {email})
                .putExtra(Intent.EXTRA_SUBJECT, name + " — icon request")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, attachment);
        attach.setClipData(ClipData.newRawUri("Icon request ZIP", attachment));
        return attach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent emailIntent(String email, String name, String text) {
        String subject = name + " — icon request";
        // The address is encoded with '@' left literal, and the subject and body are fully
        // percent-encoded. The same values are also set as extras.
        Uri uri = Uri.parse("mailto:" + Uri.encode(email, "@")
                + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(text));
        return new Intent(Intent.ACTION_SENDTO, uri)
                .putExtra(Intent.EXTRA_EMAIL, new String[] {email})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Recomputes every status text from apps, filtered, loaded and the draft. For example, once
     * loaded with 5 of 12 uncovered apps matching and 3 selected, the count reads "5 / 12
     * uncovered · 3 selected" and the button reads "REVIEW DRAFT (3)".
     */
    private void refresh() {
        if (emptyLabel != null) {
            // Three cases: still loading, nothing uncovered at all, or uncovered apps exist but
            // none match the search.
            emptyLabel.setText(!loaded ? "Reading installed apps…"
                    : apps.isEmpty() ? "All installed launcher entries are covered. No icon requests needed."
                    : "No matching uncovered apps.");
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        if (count != null) count.setText((loaded ? filtered.size() + " / " + apps.size() + " uncovered" : "Reading apps…")
                + " · " + draft.size() + " selected");
        if (review != null) {
            review.setText("REVIEW DRAFT" + (draft.size() > 0 ? " (" + draft.size() + ")" : ""));
            // Enabled only once loaded and with a non-empty draft. When disabled, the button is
            // drawn at half opacity.
            review.setEnabled(loaded && draft.size() > 0);
            review.setAlpha(loaded && draft.size() > 0 ? 1f : .5f);
        }
    }

    private void reload() {
        // For example, two resumes in quick succession take tokens 1 and 2. When scan 1 finishes,
        // 1 no longer equals generation, so only scan 2's result is applied.
        int token = ++generation;
        loaded = false;
        refresh();
        worker.execute(() -> {
            // Uses the repository's coverage, unlike revalidate, which loads coverage itself.
            List<JSONObject> installed = RequestCandidates.installed(this, repository.coverage());
            runOnUiThread(() -> {
                // Drop results of a reload that a newer one has superseded.
                if (isFinishing() || isDestroyed() || token != generation) return;
                apps.clear();
                apps.addAll(installed);
                // Prunes the draft against the fresh list before loaded is set and the rows are
                // redrawn.
                draft.retainEligible(apps);
                loaded = true;
                filter();
            });
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // draft is assigned in onCreate before the config check, so this branch runs on every
        // resume after onCreate. A new RequestDraft replaces the old instance, and a scan starts
        // only under the same config conditions as onCreate.
        if (draft != null) {
            draft = new RequestDraft(this);
            if (config != null && config.optBoolean("enabled", true)
                    && "email".equals(config.optString("method")) && !config.optString("email").isEmpty()) reload();
        }
    }
    /**
     * Saves the search text that onCreate puts back into the search box.
     */
    @Override protected void onSaveInstanceState(Bundle state) { super.onSaveInstanceState(state); state.putString("query", query); }
    /**
     * shutdownNow interrupts running work and drops queued work. UI callbacks that are already
     * posted check isDestroyed or isFinishing themselves.
     */
    @Override protected void onDestroy() { worker.shutdownNow(); super.onDestroy(); }
}
