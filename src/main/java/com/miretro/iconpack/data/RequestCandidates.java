/*
 * Lists the device's launchable apps that the pack's appfilter does not cover, for the request
 * screen. installed builds one JSON object per activity in the canonical component form so
 * coverage matches, and filter narrows that list by a search query.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's launcher apps that the pack does not draw yet: what can be requested. */
public final class RequestCandidates {
    private RequestCandidates() {}

    /** Each as {id, label, packageName, component}, sorted by label; this app left out. */
    public static List<JSONObject> installed(Context context, IconCoverage coverage) {
        PackageManager manager = context.getPackageManager();
        List<JSONObject> apps = new ArrayList<>();
        for (ResolveInfo info : manager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            String packageName = info.activityInfo.packageName;
            // Canonicalizing here gives the same form as the appfilter, so covered apps are
            // recognized and ids line up.
            String component = IconCoverage.canonical(packageName + "/" + info.activityInfo.name);
            // An app with several launcher activities yields one entry per uncovered activity.
            if (packageName.equals(context.getPackageName()) || coverage.covers(component)) continue;
            try {
                apps.add(new JSONObject().put("id", component).put("label", info.loadLabel(manager).toString())
                        .put("packageName", packageName).put("component", component));
            } catch (JSONException ignored) {
            }
        }
        // Sorted by label without regard to case; List.sort is stable, so equal labels keep the
        // query's order.
        apps.sort((a, b) -> a.optString("label").compareToIgnoreCase(b.optString("label")));
        return apps;
    }

    /** Apps whose label or package name holds the query. */
    public static List<JSONObject> filter(List<JSONObject> apps, String query) {
        // An empty or null query matches every app, since any string contains "".
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject app : apps) {
            if (app.optString("label").toLowerCase(Locale.ROOT).contains(needle)
                    || app.optString("packageName").toLowerCase(Locale.ROOT).contains(needle)) out.add(app);
        }
        return out;
    }
}
