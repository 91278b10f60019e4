/*
 * Activity for managing weather home-screen widgets. Without a widget id it lists every placed
 * widget, and each row reopens this screen for that widget's id; it also offers to pin a new
 * widget. With an id it shows a live preview, the cached reading with its timestamps, a refresh
 * action and a city search whose chosen result is saved for that widget. A preferences listener
 * re-renders the screen when cached data or this widget's city changes, and it is registered only
 * between onResume and onPause.
 */
package com.miretro.iconpack;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.weather.CitySearch;
import com.miretro.iconpack.weather.WeatherStore;
import com.miretro.iconpack.weather.WeatherWidget;
import com.miretro.iconpack.weather.WeatherWorker;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public final class WeatherActivity extends ScreenActivity {
    private WeatherStore store;
    /**
     * Stays -1 when the intent carries no widget id, which selects the list mode in onCreate and
     * skips rendering in onResume.
     */
    private int widgetId = -1;
    private boolean configuring, busy;
    /**
     * Incremented by every search; each callback compares its captured value, so if search 1
     * answers after search 2 started, 1 != 2 and the stale results are dropped.
     */
    private int searchGeneration;
    private TextView reading, cityLabel, timestamps, status, refresh;
    private EditText search;
    private LinearLayout previewPanel, results;
    /**
     * Widget ids captured at creation as a string; onResume compares them with the current ids to
     * notice widgets added or removed meanwhile.
     */
    private String knownIds = "";
    private final SharedPreferences.OnSharedPreferenceChangeListener changes = (p, k) -> {
        // Any "data:" key counts because the displayed reading depends on cached data; the key is
        // null-checked before the string tests.
        if (k != null && (k.startsWith("data:") || k.equals("city:" + widgetId))) {
            runOnUiThread(() -> { if (!isDestroyed()) render(); });
        }
    };

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Set first so leaving the configure flow before a city is chosen reports the
        // configuration as cancelled.
        setResult(RESULT_CANCELED);
        store = new WeatherStore(this);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        configuring = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent().getAction());
        knownIds = Arrays.toString(WeatherWidget.ids(this));
        shell("Weather", repository.name());
        LinearLayout body = scrolling();

        if (widgetId < 0) {
            ui.add(body, ui.text("Weather widgets", 22, true), 0);
            for (int id : WeatherWidget.ids(this)) {
                JSONObject city = store.city(id);
                // Falls back to the stored name when the city has no label.
                TextView row = ui.action(city == null ? "Choose city" : city.optString("label", city.optString("name")), false, () ->
                    startActivity(new Intent(this, WeatherActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)));
                ui.add(body, row, 8);
            }
            ui.add(body, ui.action("ADD TO HOME SCREEN →", true, () -> {
                AppWidgetManager manager = AppWidgetManager.getInstance(this);
                // Pin requests need API 26 and launcher support; otherwise the user is told to use
                // the widget picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isRequestPinAppWidgetSupported()) {
                    ComponentName provider = new ComponentName(this, WeatherWidget.class);
                    manager.requestPinAppWidget(provider, null, null);
                } else feedback("Open your launcher Widgets picker and choose Weather.");
            }), 12);
            ui.add(body, ui.muted("Tap each Home screen widget to select its city.", 14), 8);
            source(body);
            return;
        }

        boolean exists = false;
        // The id may belong to a widget that no longer exists, in which case only a notice is
        // shown.
        for (int id : WeatherWidget.ids(this)) if (id == widgetId) exists = true;
        if (!exists) { ui.add(body, ui.empty("Widget unavailable", "Add a Weather widget from your launcher first.", null), 0); return; }

        previewPanel = ui.panel(false);
        previewPanel.addView(WeatherWidget.preview(this, widgetId).apply(this, previewPanel),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(108)));
        ui.add(body, previewPanel, 0);
        reading = ui.text("—°", 36, true); reading.setTag("weather_reading");
        cityLabel = ui.text("", 16, true); cityLabel.setTag("weather_city_label");
        ui.add(body, reading, 8); ui.add(body, cityLabel, 3); timestamps = ui.muted("", 12); ui.add(body, timestamps, 5);
        status = ui.muted("", 12); status.setTag("weather_status_message"); ui.add(body, status, 4);
        refresh = ui.action("REFRESH →", false, this::refresh); refresh.setTag("weather_refresh"); ui.add(body, refresh, 6);
        search = ui.search("Search city / Αναζήτηση πόλης"); search.setTag("weather_search");
        // Restores the query text stored by onSaveInstanceState.
        if (saved != null) search.setText(saved.getString("query", ""));
        ui.add(body, search, 10);
        ui.add(body, ui.action("SEARCH CITY →", true, this::searchCity), 3);
        results = ui.column(); results.setTag("weather_results"); ui.add(body, results, 3);
        source(body);
        render();
    }

    @Override protected void onPause() { getSharedPreferences("weather",MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(changes); super.onPause(); }
    /**
     * In list mode the screen is rebuilt if the widget ids changed; in widget mode it re-renders
     * to catch changes made while the listener was unregistered.
     */
    @Override protected void onResume() { super.onResume(); getSharedPreferences("weather",MODE_PRIVATE).registerOnSharedPreferenceChangeListener(changes); if (widgetId < 0 && !knownIds.equals(Arrays.toString(WeatherWidget.ids(this)))) recreate(); else if (widgetId >= 0) render(); }
    @Override protected void onSaveInstanceState(Bundle saved) { super.onSaveInstanceState(saved); if (search != null) saved.putString("query", search.getText().toString()); }

    private void render() {
        // reading is null when onCreate returned early, so there are no views to fill.
        if (reading == null) return;
        JSONObject city = store.city(widgetId);
        long now = System.currentTimeMillis();
        // With no city an empty object is passed, giving a reading without celsius, so the status
        // shows the no-data message.
        WeatherStore.Reading value = WeatherStore.reading(city == null ? new JSONObject() : store.cached(city), now);
        // The preview is rebuilt from fresh remote views on each render so it mirrors the widget's
        // current state.
        previewPanel.removeAllViews();
        previewPanel.addView(WeatherWidget.preview(this, widgetId).apply(this, previewPanel),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(108)));
        reading.setText(value.temperature());
        cityLabel.setText(city == null ? "Choose a city" : city.optString("label", city.optString("name")));
        timestamps.setText("Last received: " + time(value.receivedAt) + "\nForecast valid: " + time(value.validAt)
            + "\nModel produced: " + time(value.producedAt) + "\nCache expires: " + time(value.expiresAt));
        // An error message wins, then missing temperature, then stale data; a fresh reading leaves
        // the status blank.
        status.setText(!value.error.isEmpty() ? value.error
            : value.celsius == null ? "No weather data · select a city or retry" : value.stale ? "Older data" : "");
    }

    private void searchCity() {
        String query = search.getText().toString().trim();
        // Queries shorter than two characters after trimming are refused.
        if (query.length() < 2) { feedback("Enter a city name"); return; }
        final int generation = ++searchGeneration;
        results.removeAllViews(); status.setText("Searching cities…");
        CitySearch.search(this, query, (values, error) -> {
            // Results of an older search are ignored.
            if (isDestroyed() || generation != searchGeneration) return;
            status.setText(error);
            Set<String> seen = new HashSet<>();
            for (Address value : values) {
                // Results without both coordinates or with an empty name cannot be stored as a
                // city and are skipped.
                if (!value.hasLatitude() || !value.hasLongitude() || CitySearch.name(value).isEmpty()) continue;
                String label = CitySearch.label(value);
                // Label plus coordinates form the key, so geocoder duplicates appear once while
                // same-named places at other coordinates stay.
                String key = label + WeatherStore.coordinate(value.getLatitude()) + WeatherStore.coordinate(value.getLongitude());
                if (!seen.add(key)) continue;
                TextView choice = ui.action(label, false, () -> select(value));
                choice.setTag("weather_city_choice");
                ui.add(results, choice, 3);
            }
            if (results.getChildCount() == 0 && error.isEmpty()) status.setText("No cities found. Try a region or country with the name.");
        });
    }

    private void select(Address address) {
        // Any failure building or saving the city only shows a message, and the activity result is
        // left unchanged.
        try {
            JSONObject city = new JSONObject()
                .put("name", CitySearch.name(address))
                .put("label", CitySearch.label(address))
                .put("lat", address.getLatitude())
                .put("lon", address.getLongitude());
            store.setCity(widgetId, city);
            results.removeAllViews();
            // The city is saved before rendering and widget updates so they read it; refresh then
            // fetches data for it.
            render(); WeatherWidget.updateAll(this); WeatherWorker.schedule(this); refresh();
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
            // Only the configure flow closes itself; opened from the list, the screen stays for
            // further changes.
            if (configuring) finish();
        } catch (Exception error) { feedback("Could not save this city"); }
    }

    private void refresh() {
        final JSONObject city = store.city(widgetId);
        if (city == null) { feedback("Choose a city first"); return; }
        // busy blocks overlapping refreshes and is cleared on the UI thread once the fetch has
        // finished.
        if (busy) return;
        busy = true; refresh.setEnabled(false); status.setText("Refreshing…");
        // The fetch and widget update run on the store's IO executor, off the UI thread.
        WeatherStore.IO.execute(() -> {
            store.refresh(city); WeatherWidget.updateAll(this);
            runOnUiThread(() -> {
                if (isDestroyed()) return;
                busy = false; refresh.setEnabled(true); render();
            });
        });
    }

    private void source(LinearLayout body) {
        ui.add(body, ui.muted("MET Norway · Locationforecast\nModel forecast, not a device thermometer. Pack artwork is decorative, not a current-condition symbol.", 12), 16);
        ui.add(body, ui.action("DATA SOURCE · CC BY 4.0 ↗", false, () -> Navigator.external(this, "https://api.met.no/doc/License")), 2);
        ui.add(body, ui.action("LICENSE ↗", false, () -> Navigator.external(this, "https://creativecommons.org/licenses/by/4.0/")), 0);
        ui.add(body, ui.muted("City search uses the device geocoding service. Selected city coordinates are sent to our weather gateway and MET Norway. No GPS permission is used. Temperature and timing fields are selected from the forecast. This is not an official MET/Yr product.", 11), 8);
        // Warns when the weather endpoint is empty.
        if (WeatherStore.endpoint(this).isEmpty()) ui.add(body, ui.muted("Public weather service not configured yet.", 12), 8);
    }

    private static String time(long value) {
        // Zero or negative timestamps mean unknown and show as a dash.
        if (value <= 0) return "—";
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(value));
    }
}
