/*
 * Builds a screen that lists the device's launcher apps and offers to send the current icon pack
 * to one of them, then lists launchers named by the pack that are not installed, with store links.
 * onCreate lays out a header and starts a background thread that asks LauncherApply for installed
 * launchers. Back on the UI thread it adds one card per result, then calls compatibility with the
 * set of their package names. Tapping a card runs selected, which shows a direct-apply dialog when
 * LauncherApply reports the direct intent as available and otherwise opens the manual setup
 * dialog.
 */
package com.miretro.iconpack;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.data.LauncherApply;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApplyActivity extends ScreenActivity {
    /**
     * Reads the pack's "launchers" array and sorts entries into two panels: those with candidate
     * package names and those with none. A missing array returns with nothing added, and null
     * entries are skipped. Each panel and its heading are added to parent only if it received at
     * least one row, so an empty group leaves no heading.
     */
    private void compatibility(LinearLayout parent, Set<String> installedLaunchers) {
        JSONArray launchers = repository.pack.optJSONArray("launchers");
        if (launchers == null) return;
        LinearLayout manual = ui.panel(false);
        LinearLayout unspecified = ui.panel(false);
        int manualCount = 0;
        int unspecifiedCount = 0;
        for (int index = 0; index < launchers.length(); index++) {
            JSONObject launcher = launchers.optJSONObject(index);
            if (launcher == null) continue;
            String label = launcher.optString("name");
            String specifiedPackage = launcher.optString("packageName");
            // An explicit packageName takes priority over the id lookup; for example
            // {"id":"x","packageName":"a.b"} yields just ["a.b"] and the id is not used.
            String[] packages = specifiedPackage.isEmpty()
                    ? LauncherApply.packages(launcher.optString("id"))
                    : new String[] { specifiedPackage };
            // Launchers already present on the device are not listed here.
            boolean installed = false;
            // The discovered set is checked first. The PackageManager lookup then catches a
            // package that is present but did not appear among the discovered launchers.
            for (String packageName : packages) {
                if (installedLaunchers.contains(packageName)) {
                    installed = true;
                    break;
                }
                // NameNotFoundException only means this candidate is absent, so the loop moves on
                // to the next one.
                try {
                    getPackageManager().getApplicationInfo(packageName, 0);
                    installed = true;
                    break;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            if (installed) continue;
            // known is false only when no packageName was given and the id lookup returned an
            // empty array; such entries get a store search instead of a details page.
            boolean known = packages.length > 0;
            LinearLayout row = ui.row();
            LinearLayout text = ui.column();
            row.setPadding(0, ui.dp(11), 0, ui.dp(11));
            text.addView(ui.text(label, 15, true));
            ui.add(text, ui.muted(known ? "Not installed" : "Package not specified · availability unverified", 10), 3);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(ui.eyebrow(known ? "INSTALL ↗" : "FIND ↗"));
            // Only the first candidate is linked; with packages ["a.b","c.d"] and neither present,
            // the link is details?id=a.b. The search form appends " launcher" to the label, and
            // Uri.encode escapes both values.
            String storeUri = known
                    ? "https://play.google.com/store/apps/details?id=" + Uri.encode(packages[0])
                    : "https://play.google.com/store/search?q=" + Uri.encode(label + " launcher") + "&c=apps";
            ui.clickable(row, "Find " + label + " in store", () -> openSettings(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri))));
            (known ? manual : unspecified).addView(row);
            if (known) manualCount++; else unspecifiedCount++;
        }
        if (manualCount > 0) {
            ui.add(parent, ui.eyebrow("NOT INSTALLED · PACK COMPATIBILITY"), 24);
            ui.add(parent, manual, 12);
        }
        if (unspecifiedCount > 0) {
            ui.add(parent, ui.eyebrow("OTHER SUPPLIED COMPATIBILITY NAMES"), 24);
            ui.add(parent, unspecified, 12);
        }
    }

    /**
     * Adds one tappable card for an installed launcher. The subtitle and the APPLY or SETUP label
     * depend on whether the direct intent is available when the card is built. The tag "launcher:"
     * plus the package name identifies the row by package.
     */
    private void installedCard(LinearLayout parent, ResolveInfo launcher) {
        String packageName = launcher.activityInfo.packageName;
        String name = launcher.loadLabel(getPackageManager()).toString();
        boolean direct = LauncherApply.available(this, LauncherApply.directIntent(packageName, getPackageName()));
        LinearLayout row = ui.panel(false);
        LinearLayout content = ui.row();
        row.setTag("launcher:" + packageName);
        ImageView icon = new ImageView(this);
        icon.setImageDrawable(launcher.loadIcon(getPackageManager()));
        content.addView(icon, new LinearLayout.LayoutParams(ui.dp(36), ui.dp(36)));
        LinearLayout copy = ui.column();
        ui.add(copy, ui.text(name, 16, true), 0);
        ui.add(copy, ui.muted(direct ? "Installed · direct apply available" : "Installed · manual setup", 11), 3);
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        copyParams.setMarginStart(ui.dp(12));
        content.addView(copy, copyParams);
        content.addView(ui.eyebrow(direct ? "APPLY →" : "SETUP →"));
        row.addView(content);
        ui.clickable(row, "Select launcher " + name, () -> selected(launcher));
        ui.add(parent, row, 8);
    }

    /**
     * Shows LauncherApply's manual setup text with two routes onward: the system app-details page
     * for the package, and an explicit HOME intent to the launcher activity named in the
     * ResolveInfo.
     */
    private void manual(ResolveInfo launcher) {
        String packageName = launcher.activityInfo.packageName;
        String name = launcher.loadLabel(getPackageManager()).toString();
        new AlertDialog.Builder(this)
                .setTitle(name + " · Manual setup")
                .setMessage(LauncherApply.manual(packageName, name, repository.name()))
                .setNegativeButton("Close", null)
                .setNeutralButton("App info", (dialog, which) -> openSettings(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + packageName))))
                .setPositiveButton("Open launcher", (dialog, which) -> openSettings(new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME)
                        .setComponent(new ComponentName(packageName, launcher.activityInfo.name))))
                .show();
    }

    /**
     * Handles store links, app info, home settings and opening a launcher. Catching
     * ActivityNotFoundException and SecurityException keeps the activity running and shows
     * feedback when the device lacks the target or refuses it.
     */
    private void openSettings(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException error) {
            feedback("This action is unavailable on this device.");
        }
    }

    /**
     * Builds the direct intent from the launcher's package and this app's package. If it is not
     * available, the manual dialog opens at once and no apply dialog is shown.
     */
    private void selected(ResolveInfo launcher) {
        String packageName = launcher.activityInfo.packageName;
        String name = launcher.loadLabel(getPackageManager()).toString();
        Intent intent = LauncherApply.directIntent(packageName, getPackageName());
        if (!LauncherApply.available(this, intent)) {
            manual(launcher);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Apply to " + name)
                .setMessage("Send “" + repository.name() + "” to " + name + " only. Review any confirmation shown by the launcher. Your default launcher will not be changed.")
                .setNegativeButton("Cancel", null)
                .setNeutralButton("Manual setup", (dialog, which) -> manual(launcher))
                .setPositiveButton("APPLY", (dialog, which) -> {
                    // Availability is checked again on confirm, because the state can change while
                    // the dialog is open.
                    if (!LauncherApply.available(this, intent)) {
                        manual(launcher);
                        return;
                    }
                    // Unlike openSettings, a failure here also opens the manual dialog, so the
                    // user still has a way forward. On success the message only says the request
                    // was opened, because the launcher may ask for its own confirmation.
                    try {
                        startActivity(intent);
                        feedback("Request opened in " + name + ". Confirm there if prompted.");
                    } catch (ActivityNotFoundException | SecurityException error) {
                        feedback("Direct apply is unavailable. Use this launcher's manual setup.");
                        manual(launcher);
                    }
                })
                .show();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shell("Apply Icon Pack", repository.name());
        LinearLayout root = scrolling();
        LinearLayout header = ui.panel(true);
        LinearLayout identityRow = ui.row();
        LinearLayout text = ui.column();
        identityRow.addView(ui.cue(repository.identity(), 96, 84));
        ui.add(text, ui.text(repository.name(), 26, true), 0);
        ui.add(text, ui.muted("Choose this pack in your launcher's icon settings.", 12), 6);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textParams.setMarginStart(ui.dp(12));
        identityRow.addView(text, textParams);
        header.addView(identityRow);
        ui.add(header, ui.muted("SELECT A LAUNCHER BELOW", 10), 12);
        TextView changeDefault = ui.action("CHANGE DEFAULT LAUNCHER →", false, () ->
                openSettings(new Intent(Settings.ACTION_HOME_SETTINGS)));
        changeDefault.setTag("change_default_launcher");
        ui.add(header, changeDefault, 12);
        ui.add(root, header, 0);
        TextView count = ui.eyebrow("ON THIS DEVICE");
        count.setTag("launcher_count");
        ui.add(root, count, 22);
        LinearLayout installed = ui.column();
        installed.setTag("installed_launchers");
        ui.add(root, installed, 10);
        // Placeholder shown until discovery finishes; removeAllViews in the callback clears it.
        installed.addView(ui.muted("Checking installed launchers…", 12));
        // Discovery runs off the main thread, and the results are posted back with runOnUiThread
        // because views may only be changed on the UI thread.
        new Thread(() -> {
            List<ResolveInfo> launchers = LauncherApply.installed(this);
            runOnUiThread(() -> {
                // The activity may be destroyed while the thread runs; this check stops the
                // callback from building views for a closed screen.
                if (isDestroyed()) return;
                installed.removeAllViews();
                count.setText("ON THIS DEVICE · " + launchers.size());
                // These package names let compatibility skip pack entries that already appear as
                // installed cards.
                Set<String> installedLaunchers = new HashSet<>();
                for (ResolveInfo launcher : launchers) {
                    installedLaunchers.add(launcher.activityInfo.packageName);
                    installedCard(installed, launcher);
                }
                if (launchers.isEmpty()) ui.add(installed, ui.muted("No launcher apps detected.", 12), 0);
                // compatibility appends to root after the installed column, so its sections appear
                // below the cards.
                compatibility(root, installedLaunchers);
            });
        }, "launcher-discovery").start();
    }
}
