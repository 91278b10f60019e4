/*
 * Robolectric tests for the weather widget and its screen. A shadow geocoder answers city searches
 * from static fields. A local HTTPS stub on port 8443 plays the forecast gateway, and the tests
 * stop and restart it to simulate outages. The widget flow runs from creation, through the
 * configure screen picking a city, to the forecast showing, then to the widget's screen, refresh
 * failures and deletion, which must remove the saved city and the hourly refresh job. Smaller
 * tests check reading freshness, coordinate formatting, when the job exists, and the width-based
 * layout choice.
 */
package com.miretro.iconpack;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.miretro.iconpack.stubs.StubServer;
import com.miretro.iconpack.weather.WeatherStore;
import com.miretro.iconpack.weather.WeatherWidget;
import com.miretro.iconpack.weather.WeatherWorker;
import com.miretro.iconpack.widgets.WidgetSizing;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Every Geocoder in these tests is replaced by DeviceGeocoder below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherActivityTest.DeviceGeocoder.class)
public class WeatherActivityTest {
    /** The device's geocoder. ShadowGeocoder's results belong to one Geocoder; CitySearch makes a new one per search. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * When null, the listener is never called, so the screen has to rely on its own timeout.
         */
        static List<Address> found; // null: no answer
        /**
         * When set, the error wins over found and is reported through onError.
         */
        static String error;

        /**
         * Reporting a geocoder as present keeps the search on the geocoder path.
         */
        @Implementation protected static boolean isPresent() { return true; }

        /**
         * Only the listener form from API 33 is shadowed. Results are cut to the requested
         * maximum, like a real geocoder.
         */
        @Implementation(minSdk = 33)
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            if (error != null) listener.onError(error);
            else if (found != null) listener.onGeocode(found.subList(0, Math.min(max, found.size())));
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
    private HttpsServer gateway;

    /**
     * The geocoder fields are static and would leak between tests, so they are reset here to no
     * error and an empty answer.
     */
    @Before public void start() throws Exception { gateway = serve(); DeviceGeocoder.found = List.of(); DeviceGeocoder.error = null; }

    @After public void stop() { gateway.stop(0); }

    @Test
    public void widgetGetsItsCityOnTheConfigureScreenAndShowsTheGatewayForecast() throws Exception {
        int id = shadowOf(widgets).createWidget(WeatherWidget.class, R.layout.weather_widget);
        // A widget with no saved city asks for one.
        assertEquals("Choose city", shown(id, R.id.weather_city));
        // The two Île-de-France places agree to four decimals (48.8566, 2.3522), one place has no
        // coordinates, and one has no city. Only two rows are expected back.
        DeviceGeocoder.found = List.of(place("Paris", "Île-de-France", 48.85661, 2.35222), place("Paris", "Île-de-France", 48.85664, 2.35218),
                place("Paris", "Texas", 33.6609, -95.5555), place("Nowhere", "Texas", Double.NaN, 0), place(null, null, 1, 1));
        Activity configure = open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, id));
        // A one-letter query padded with spaces is refused with a toast instead of a search.
        search(configure, " P ");
        assertEquals("Enter a city name", ShadowToast.getTextOfLatestToast());
        search(configure, "Paris");
        assertEquals("Paris, Île-de-France, Earth\nParis, Texas, Earth\n", Screens.texts(Screens.tagged(configure, "weather_results")));

        // Picking a row saves the full label, then returns RESULT_OK with the widget id and
        // finishes, as a widget configure activity must for the host to keep the widget.
        Screens.tap(configure, "Paris, Île-de-France");
        String paris = "Paris, Île-de-France, Earth";
        assertEquals(paris, new WeatherStore(context).city(id).getString("label"));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
        assertTrue(configure.isFinishing());
        // The forecast is fetched in the background, so the test waits until the widget shows a
        // whole number of degrees, possibly negative.
        Screens.await(() -> shown(id, R.id.weather_temperature).matches("-?\\d+°"));
        // The widget shows only the locality, not the full label.
        assertEquals("Paris", shown(id, R.id.weather_city));
        JobInfo job = refreshJob();
        // An hourly periodic job: 3600_000 ms.
        assertTrue(job != null && job.isPeriodic() && job.getIntervalMillis() == 3600_000L);

        // A tap on the widget opens its screen: the reading, the city and the four times.
        shadowOf(widgets).getViewFor(id).performClick();
        // The widget's click started the screen from the application context.
        Activity screen = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String temperature = shown(id, R.id.weather_temperature);
        assertEquals(temperature, text(screen, "weather_reading"));
        assertEquals(paris, text(screen, "weather_city_label"));
        // ": —" is the placeholder for a missing time, so none of the four may show it.
        assertFalse(Screens.texts(screen), Screens.texts(screen).contains(": —"));
        assertEquals("", status(screen));

        // Gateway down: the last reading stays and the status says why; back up, REFRESH clears it.
        gateway.stop(0);
        // The refresh button is disabled while a refresh runs, so waiting for it to be enabled
        // again means the refresh has finished.
        refresh(screen);
        assertTrue(status(screen).startsWith("Couldn't refresh: "));
        assertEquals(temperature, text(screen, "weather_reading"));
        // A failed refresh leaves both the screen and the widget on the last reading.
        assertEquals(temperature, shown(id, R.id.weather_temperature));
        gateway = serve();
        refresh(screen);
        assertEquals("", status(screen));

        // This is the last widget with a city, so deleting it must remove the city and cancel the
        // job.
        delete(id);
        assertNull(new WeatherStore(context).city(id));
        assertNull(refreshJob());
    }

    @Test
    public void citySearchSaysWhyNoCityIsListed() throws Exception {
        int id = shadowOf(widgets).createWidget(WeatherWidget.class, R.layout.weather_widget);
        Activity screen = open(new Intent().putExtra(EXTRA_APPWIDGET_ID, id));
        // A geocoder error is shown in the status line.
        DeviceGeocoder.error = "quota";
        search(screen, "Paris");
        assertEquals("City search unavailable. Please retry.", status(screen));
        DeviceGeocoder.error = null; DeviceGeocoder.found = null;
        search(screen, "Paris");
        // With no answer at all, 12 seconds of looper time pass, which is enough for the search to
        // time out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("City search timed out. Please retry.", status(screen));
    }

    @Test
    public void readingShowsATemperatureOnlyForACurrentForecast() throws Exception {
        // Offsets are seconds from now. Fresh was valid an hour ago and expires in an hour, and
        // -2.6 shows as "-3°". Stale expires exactly now, yet still shows 21.5 rounded to "22°".
        WeatherStore.Reading fresh = reading(-3600, 3600, -2.6), stale = reading(-3 * 3600, 0, 21.5);
        assertEquals("-3° false, 22° true", fresh.temperature() + " " + fresh.stale + ", " + stale.temperature() + " " + stale.stale);
        // A reading valid more than 3 hours ago is too old to show any number.
        assertEquals("—°", reading(-3 * 3600 - 1, 3600, 21.5).temperature()); // a forecast for over 3 hours ago
        // A missing celsius value also shows the placeholder.
        assertEquals("—°", reading(0, 3600, null).temperature());
    }

    @Test
    public void coordinatesHaveFourDecimalsWhateverTheDeviceLocale() {
        Locale device = Locale.getDefault();
        // The German locale writes decimals with a comma, so formatting under it catches any
        // locale-dependent output.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Coordinates are padded to four decimals with a dot, so -95.555 becomes "-95.5550".
            assertEquals("48.8566 -95.5550", WeatherStore.coordinate(48.85661) + " " + WeatherStore.coordinate(-95.555));
        } finally { Locale.setDefault(device); }
    }

    @Test
    public void periodicRefreshRunsWhileAnyWidgetHasACity() throws Exception {
        int[] ids = shadowOf(widgets).createWidgets(WeatherWidget.class, R.layout.weather_widget, 2);
        // New widgets without a city schedule nothing.
        assertNull(refreshJob());
        for (int id : ids) new WeatherStore(context).setCity(id, new JSONObject().put("lat", 59.91).put("lon", 10.75));
        // The job appears only once cities are set and schedule is called.
        WeatherWorker.schedule(context);
        assertNotNull(refreshJob());
        delete(ids[0]);
        // One remaining widget with a city keeps the job alive, and deleting the last one cancels
        // it.
        assertNotNull(refreshJob());
        delete(ids[1]);
        assertNull(refreshJob());
    }

    @Test
    public void widgetsNarrowerThan110dpTakeTheCompactLayout() {
        int id = shadowOf(widgets).createWidget(WeatherWidget.class, R.layout.weather_widget);
        // Minimum width in dp, then the expected weather and basic layouts. 109 takes the small
        // layouts, while 0 and 110 take the regular ones.
        int[][] cases = {{0, R.layout.weather_widget, R.layout.widget_basic},
                {109, R.layout.weather_widget_small, R.layout.widget_basic_small}, {110, R.layout.weather_widget, R.layout.widget_basic}};
        for (int[] c : cases) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, c[0]);
            widgets.updateAppWidgetOptions(id, options);
            // The boolean picks the weather family or the basic family, and this::views builds the
            // RemoteViews for whichever layout is chosen.
            assertEquals("weather " + c[0], c[1], WidgetSizing.render(context, id, true, this::views).getLayoutId());
            assertEquals("basic " + c[0], c[2], WidgetSizing.render(context, id, false, this::views).getLayoutId());
        }
    }

    /**
     * The same port and path each time, so a restarted gateway is reachable at the same address.
     */
    private static HttpsServer serve() throws Exception { return StubServer.start(8443, Paths.get("stubs/server/www")); }

    private RemoteViews views(int layout) { return new RemoteViews(context.getPackageName(), layout); }

    /** The host removes the widget. */
    private void delete(int id) {
        // The ACTION_APPWIDGET_DELETED broadcast goes straight to the widget's provider, the way
        // the host would send it.
        shadowOf(widgets).getAppWidgetProviderFor(id).onReceive(context,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, id));
    }

    /**
     * The refresh job is found by its service class. null means no such job is pending.
     */
    private JobInfo refreshJob() {
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs())
            if (job.getService().getClassName().equals(WeatherWorker.class.getName())) return job;
        return null;
    }

    /**
     * Reads a text from the widget's rendered view in the shadow host.
     */
    private String shown(int id, int view) { return ((TextView) shadowOf(widgets).getViewFor(id).findViewById(view)).getText().toString(); }

    private static String text(Activity screen, String tag) { return ((TextView) Screens.tagged(screen, tag)).getText().toString(); }

    private static Activity open(Intent intent) { return Robolectric.buildActivity(WeatherActivity.class, intent).setup().get(); }

    private static String status(Activity screen) { return text(screen, "weather_status_message"); }

    private static void search(Activity screen, String query) {
        ((EditText) Screens.tagged(screen, "weather_search")).setText(query);
        Screens.tap(screen, "SEARCH CITY");
    }

    private static void refresh(Activity screen) throws InterruptedException {
        Screens.tap(screen, "REFRESH");
        Screens.await(() -> Screens.tagged(screen, "weather_refresh").isEnabled());
    }

    private static WeatherStore.Reading reading(long validAt, long expiresAt, Double celsius) throws Exception {
        // Forecast times are in seconds, while the reading takes now in milliseconds, hence now *
        // 1000.
        long now = 1_800_000_000L;
        return WeatherStore.reading(new JSONObject().put("validAt", now + validAt).put("expiresAt", now + expiresAt).put("celsius", celsius), now * 1000);
    }

    /**
     * A NaN latitude leaves both coordinates unset on the Address. The country is always "Earth",
     * which is why labels end in ", Earth".
     */
    private static Address place(String city, String region, double lat, double lon) {
        Address place = new Address(Locale.ROOT);
        place.setLocality(city); place.setAdminArea(region); place.setCountryName("Earth");
        if (!Double.isNaN(lat)) { place.setLatitude(lat); place.setLongitude(lon); }
        return place;
    }
}
