/*
 * Exercises the collection screen in its four destinations and the detail screens it opens. open
 * builds the intent that each screen reads its destination from, and grid and count find the
 * tagged grid and counter text. The watch-face test runs an HTTPS stub server on port 8443 that
 * serves a copy of the catalogue from a temporary folder, edits that copy between launches and
 * then stops the server. stop closes the server after each test, even when an assertion fails.
 */
package com.miretro.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.BatteryManager;
import android.content.Context;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextClock;
import android.widget.TextView;

import com.miretro.iconpack.stubs.StubServer;
import com.miretro.iconpack.widgets.BasicWidgetProvider;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    /**
     * Each test gets its own folder, deleted afterwards, so edits to the served catalogue never
     * touch the checked-in stub file.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private HttpsServer server;

    /**
     * stop(0) closes the server at once without waiting; the null check covers tests that never
     * start one and the test that stops its own.
     */
    @After public void stop() { if (server != null) server.stop(0); }

    /**
     * The destination travels by enum name in the destination extra, the form the screens read it
     * back in.
     */
    static Intent open(Class<?> screen, Destination destination) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("destination", destination.name());
    }

    private static GridView grid(CollectionActivity activity) { return Screens.tagged(activity, "collection_grid"); }

    private static String count(CollectionActivity activity) {
        return ((TextView) Screens.tagged(activity, "collection_count")).getText().toString();
    }

    @Test
    public void iconLibrarySearchesFiltersKeepsStateOnRotationAndOpensTheDetail() {
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(
                CollectionActivity.class, open(CollectionActivity.class, Destination.ICONS)).setup();
        CollectionActivity icons = controller.get();
        // With no filter the counter gives the total; a search or a category turns it into "N OF
        // 6".
        assertEquals("6 ICONS · SUPPLIED COLLECTION", count(icons));
        // 320 dp less margins fits two 96 dp icon columns.
        assertEquals(2, grid(icons).getNumColumns());
        ((EditText) Screens.tagged(icons, "collection_search")).setText("ma");
        assertEquals("2 OF 6 ICONS · SUPPLIED COLLECTION", count(icons));
        ((EditText) Screens.tagged(icons, "collection_search")).setText("");
        // The search is cleared first, so only the Tools category filters here, and it also leaves
        // two icons.
        Screens.tagged(icons, "category_Tools").performClick();
        assertEquals("2 OF 6 ICONS · SUPPLIED COLLECTION", count(icons));
        // recreate tears the activity down and builds it again, as on rotation; the unchanged "2
        // OF 6" shows that the category filter survived.
        icons = controller.recreate().get();
        assertEquals("2 OF 6 ICONS · SUPPLIED COLLECTION", count(icons));
        GridView grid = grid(icons);
        // Position 0 is the first icon left after filtering, and its id comes back as the item_id
        // extra of the detail intent.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(icons).getNextStartedActivity();
        assertEquals("maps", detail.getStringExtra("item_id"));

        DetailActivity maps = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        assertTrue(Screens.texts(maps).contains("192 × 192 px"));
        Screens.tap(maps, "APPLY THIS PACK");
        assertEquals(ApplyActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetsHubShowsLiveWidgetsThatPinAndWorkOnTheHomeScreen() {
        CollectionActivity hub = Robolectric.buildActivity(CollectionActivity.class, open(CollectionActivity.class, Destination.WIDGETS)).setup().get();
        // The four widget items sit in one column. The fourth row, index 3, is built straight from
        // the adapter so that its text can be read whether or not it is on screen.
        assertEquals("4 ITEMS", count(hub));
        assertEquals(1, grid(hub).getNumColumns());
        assertTrue(Screens.texts(hub).contains("clock · Live device data"));
        assertTrue(Screens.texts(grid(hub).getAdapter().getView(3, null, grid(hub))).contains("Now Playing"));

        AppWidgetManager manager = AppWidgetManager.getInstance(hub);
        // With pinning reported unsupported, the pin button falls back to a toast that tells the
        // user to add the widget by hand; once support is on, no toast appears.
        shadowOf(manager).setRequestPinAppWidgetSupported(false);
        DetailActivity clock = Robolectric.buildActivity(DetailActivity.class, open(DetailActivity.class, Destination.WIDGETS)
                .putExtra("item_id", "clock")).setup().get();
        assertTrue(Screens.texts(clock).contains("Functional Android widget · clock"));
        assertTrue(Screens.tagged(clock, "widget_pin").performClick());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Long-press your launcher Home screen"));
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        ShadowToast.reset();
        Screens.tagged(clock, "widget_pin").performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        DetailActivity preview = Robolectric.buildActivity(DetailActivity.class, open(DetailActivity.class, Destination.WIDGETS)
                .putExtra("item_id", "now_playing")).setup().get();
        // Widgets without a provider open as a static preview, which is marked as not installable.
        assertTrue(Screens.texts(preview).contains("Static preview · not an installed Android widget"));

        // createWidget runs the provider's update for a new widget id, so the capacity set here is
        // what the provider reads: 64 is shown as "64%".
        BatteryManager battery = (BatteryManager) hub.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 64);
        int placed = shadowOf(manager).createWidget(BasicWidgetProvider.provider("battery"), R.layout.widget_basic);
        assertEquals("64%", ((TextView) shadowOf(manager).getViewFor(placed).findViewById(R.id.widget_value)).getText().toString());
        // A clock widget shows the TextClock and hides the value text; the calendar widget reuses
        // that TextClock with a date format in place of the time.
        int clockWidget = shadowOf(manager).createWidget(BasicWidgetProvider.provider("clock"), R.layout.widget_basic);
        View clockView = shadowOf(manager).getViewFor(clockWidget);
        assertEquals(View.VISIBLE, clockView.findViewById(R.id.widget_clock).getVisibility());
        assertEquals(View.GONE, clockView.findViewById(R.id.widget_value).getVisibility());
        int calendar = shadowOf(manager).createWidget(BasicWidgetProvider.provider("calendar"), R.layout.widget_basic);
        assertEquals("EEE d MMM", ((TextClock) shadowOf(manager).getViewFor(calendar).findViewById(R.id.widget_clock)).getFormat24Hour());
    }

    @Test
    public void watchFacesFollowTheServedCatalogAndFallBackOffline() throws Exception {
        Path www = folder.newFolder("www").toPath();
        // The checked-in catalogue is copied so that the test can rewrite the served file later
        // without changing the source.
        Files.copy(Paths.get("stubs/server/www/watchfaces.json"), www.resolve("watchfaces.json"));
        server = StubServer.start(8443, www);
        // Until the first refresh, the pack's own single face shows as the featured card.
        CollectionActivity faces = Robolectric.buildActivity(CollectionActivity.class, open(CollectionActivity.class, Destination.WATCH_FACES)).setup().get();
        assertTrue(Screens.texts(faces).contains("Stitched Classic"));
        // The counter only appears after the served catalogue has loaded, and the stub serves
        // three faces.
        Screens.await(() -> faces.getWindow().getDecorView().findViewWithTag("collection_count") != null);
        assertEquals("3 ITEMS", count(faces));
        assertTrue(Screens.texts(faces).contains("Red Orbit"));

        // Rewriting the served file changes what the next launch fetches: a catalogue of one face
        // whose image and link both point at the stub server.
        Files.writeString(www.resolve("watchfaces.json"), "{\"schemaVersion\":1,\"watchFaces\":[{\"id\":\"solo\",\"name\":\"Solo Face\","
                + "\"image\":\"https://localhost:8443/images/watch-1.png\",\"url\":\"https://localhost:8443/watch/solo\"}]}");
        CollectionActivity changed = Robolectric.buildActivity(CollectionActivity.class, open(CollectionActivity.class, Destination.WATCH_FACES)).setup().get();
        Screens.await(() -> Screens.texts(changed).contains("Solo Face"));
        assertTrue(Screens.texts(changed).contains("VIEW WATCH FACE"));

        // With the server stopped, the next launch shows the offline banner but still lists Solo
        // Face, the last catalogue fetched.
        server.stop(0);
        server = null;
        CollectionActivity offline = Robolectric.buildActivity(CollectionActivity.class, open(CollectionActivity.class, Destination.WATCH_FACES)).setup().get();
        Screens.await(() -> Screens.texts(offline).contains("OFFLINE COLLECTION · RETRY"));
        assertTrue(Screens.texts(offline).contains("Solo Face"));

        // A fake browser that handles https VIEW intents is registered so the detail screen can
        // open the face's link; without one it shows a toast instead, as the last test checks.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("https");
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browserActivity = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(offline.getPackageManager()).addActivityIfNotPresent(browserActivity);
        shadowOf(offline.getPackageManager()).addIntentFilterForActivity(browserActivity, browser);
        Screens.tap(offline, "VIEW WATCH FACE");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(offline).getNextStartedActivity()).setup().get();
        Screens.tap(detail, "VIEW / GET");
        assertEquals("https://localhost:8443/watch/solo", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void iconPacksListThePublishersPacksAndOpenTheirLinks() {
        // Two packs from the publisher; position 1 opens the second, Mono Line.
        CollectionActivity packs = Robolectric.buildActivity(CollectionActivity.class, open(CollectionActivity.class, Destination.ICON_PACKS)).setup().get();
        assertEquals("2 ITEMS", count(packs));
        assertTrue(Screens.texts(packs).contains("PACK STUDIO"));
        grid(packs).performItemClick(null, 1, 1);
        DetailActivity mono = Robolectric.buildActivity(DetailActivity.class, shadowOf(packs).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(mono).contains("Mono Line"));
        ShadowToast.reset();
        // No activity here handles the link, so the tap must show a toast and start nothing.
        Screens.tap(mono, "VIEW / GET");
        // No browser on this device: the user is told instead.
        assertEquals("No app available to open this link.", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(mono).getNextStartedActivity() != null);
    }
}
