package com.miretro.iconpack.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.miretro.iconpack.Navigator;
import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.data.RemoteFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city per weather widget and the cached forecast per place, in the SharedPreferences "weather":
 * "city:&lt;widget id&gt;" and "data:&lt;lat&gt;,&lt;lon&gt;". Times in the cache are epoch seconds.
 */
public final class WeatherStore {
    /** Network and storage work, off the main thread. */
    public static final ExecutorService IO = Executors.newSingleThreadExecutor();
    /** A forecast for a time longer ago than this is no current temperature. */
    static final long EXPIRED_AFTER_MS = 3 * 3600_000L;

    private final Context context;
    private final SharedPreferences preferences;

    public WeatherStore(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    public JSONObject city(int id) { return json(preferences.getString("city:" + id, null)); }

    public void setCity(int id, JSONObject city) { preferences.edit().putString("city:" + id, city.toString()).apply(); }

    public void remove(int id) { preferences.edit().remove("city:" + id).apply(); }

    /** The last forecast saved for the city's place; empty when there is none. */
    public JSONObject cached(JSONObject city) {
        JSONObject data = json(preferences.getString(key(city), null));
        return data == null ? new JSONObject() : data;
    }

    /**
     * Asks the weather gateway for the city's forecast and saves it. A failed refresh keeps the
     * last data and records why.
     */
    public boolean refresh(JSONObject city) {
        JSONObject data = cached(city);
        try {
            String endpoint = endpoint(context);
            if (endpoint.isEmpty()) throw new IllegalStateException("Weather service not configured");
            File temporary = File.createTempFile("weather-", ".json", context.getCacheDir());
            try {
                RemoteFiles.download(endpoint + "?lat=" + coordinate(city.getDouble("lat"))
                        + "&lon=" + coordinate(city.getDouble("lon")), temporary, 65536);
                JSONObject forecast = new JSONObject(new String(RemoteFiles.readBytes(temporary), StandardCharsets.UTF_8));
                data = new JSONObject().put("celsius", forecast.getDouble("celsius"))
                        .put("validAt", forecast.getLong("validAt")).put("producedAt", forecast.getLong("producedAt"))
                        .put("expiresAt", forecast.getLong("expiresAt"))
                        .put("receivedAt", System.currentTimeMillis() / 1000);
            } finally {
                temporary.delete();
            }
            preferences.edit().putString(key(city), data.toString()).apply();
            return true;
        } catch (Exception error) {
            try {
                data.put("error", "Couldn't refresh: " + (error.getMessage() == null ? "no connection" : error.getMessage()));
                preferences.edit().putString(key(city), data.toString()).apply();
            } catch (JSONException ignored) {
            }
            return false;
        }
    }

    /** What the widget and the configure screen show of cached data at the time now (ms). */
    public static Reading reading(JSONObject data, long now) {
        long validAt = data.optLong("validAt") * 1000, expiresAt = data.optLong("expiresAt") * 1000;
        double value = data.optDouble("celsius");
        boolean current = !Double.isNaN(value) && !Double.isInfinite(value) && now - validAt <= EXPIRED_AFTER_MS;
        return new Reading(current ? value : null, current && now >= expiresAt, data.optString("error"),
                data.optLong("receivedAt") * 1000, validAt, data.optLong("producedAt") * 1000, expiresAt);
    }

    /** Four decimals, the form the gateway takes and the cache keys use. */
    public static String coordinate(double value) { return String.format(Locale.ROOT, "%.4f", value); }

    /** The pack's weather gateway address, or "" when none is configured. */
    public static String endpoint(Context context) {
        String url = new PackRepository(context).pack.optString("weatherEndpoint");
        return Navigator.safeUrl(url) ? url : "";
    }

    private static String key(JSONObject city) {
        return "data:" + coordinate(city.optDouble("lat")) + "," + coordinate(city.optDouble("lon"));
    }

    private static JSONObject json(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static final class Reading {
        public final Double celsius;
        public final boolean stale;
        public final String error;
        public final long receivedAt, validAt, producedAt, expiresAt;

        Reading(Double celsius, boolean stale, String error, long receivedAt, long validAt, long producedAt, long expiresAt) {
            this.celsius = celsius; this.stale = stale; this.error = error;
            this.receivedAt = receivedAt; this.validAt = validAt; this.producedAt = producedAt; this.expiresAt = expiresAt;
        }

        public String temperature() { return celsius == null ? "—°" : Math.round(celsius) + "°"; }
    }
}
