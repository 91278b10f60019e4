/*
 * Robolectric tests for requesting icons. A fake device is set up with launcher apps and with apps
 * that accept mailto: or ZIP sends. The request screen lists the launcher apps that have no themed
 * icon, and a draft keeps the picks across screens. The picks are packed into a ZIP that is shared
 * through a content URI. device() runs before each test and registers every activity in the shadow
 * package manager. open() then waits for the background load to show an expected count line. The
 * long test relies on the draft outliving an activity: its second screen opens with two items
 * already selected.
 */
package com.miretro.iconpack;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.miretro.iconpack.data.IconCoverage;
import com.miretro.iconpack.data.RequestArchive;
import com.miretro.iconpack.data.RequestCandidates;
import com.miretro.iconpack.data.RequestDraft;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every row
public class RequestsActivityTest {
    /**
     * These two components appear both in the launcher list and in the appfilter.xml that the test
     * expects inside the ZIP.
     */
    private static final String NOTES = "com.example.notes/com.example.notes.Notes", CAFE = "com.example.cafe/com.example.cafe.Main";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call adds the activity once with its label, then attaches the filter. DEFAULT is added
     * because implicit intents only resolve to activities in that category. The filter is changed
     * in place, so a filter reused later keeps DEFAULT.
     */
    private void install(String component, String label, IntentFilter filter) {
        ComponentName c = ComponentName.unflattenFromString(component);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(c).nonLocalizedLabel = label;
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /** Two apps the appfilter covers (dialer written short there), three it does not, and mailto: or ZIP takers. */
    @Before
    public void device() {
        // Component and label pairs. Phone and Camera are the covered apps, so the uncovered list
        // is Café Bar, Mail and Notes.
        String[] launchers = {"com.android.dialer/.main.impl.MainActivity", "Phone", "com.android.camera2/com.android.camera.CameraLauncher",
                "Camera", NOTES, "Notes", CAFE, "Café Bar", "com.example.mail/.Inbox", "Mail"};
        for (int i = 0; i < launchers.length; i += 2) {
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            install(launchers[i], launchers[i + 1], launcher);
        }
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        // Webmail gets a copy of the mailto filter, and Mail and Drive take ZIP sends. Mail is the
        // only app registered for both, and the test later expects the send to target
        // com.example.mail.
        install("com.example.webmail/.Compose", "Webmail", new IntentFilter(mailto));
        install("com.example.mail/.Compose", "Mail", mailto);
        install("com.example.mail/.Compose", "Mail", IntentFilter.create(Intent.ACTION_SEND, "application/zip"));
        install("com.example.drive/.Upload", "Drive", IntentFilter.create(Intent.ACTION_SEND, "application/zip"));
    }

    /**
     * The destination extra selects the request screen. The await spins the main looper until the
     * background load shows the given count line.
     */
    private RequestsActivity open(String count) throws Exception {
        RequestsActivity screen = Robolectric.buildActivity(RequestsActivity.class, new Intent(context, RequestsActivity.class)
                .putExtra("destination", Destination.REQUEST.name())).setup().get();
        Screens.await(() -> Screens.texts(screen).contains(count));
        return screen;
    }

    /**
     * The button label is checked before clicking, so a wrong dialog fails here. Idling afterwards
     * runs whatever the click posted.
     */
    private static void tapDialog(int button, String label) {
        Button tapped = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button);
        assertEquals(label, tapped.getText().toString());
        tapped.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestIconsDraftsUncoveredAppsAndEmailsTheirIconsAsAZip() throws Exception {
        RequestsActivity first = open("3 / 3 uncovered · 0 selected");
        // Rows are sorted by label.
        assertTrue(Screens.texts(first).matches("(?s).*Café Bar.*Mail.*Notes.*"));
        EditText search = Screens.tagged(first, "request_search");
        // "ca" leaves only Café Bar, because Camera is covered and not listed. SELECT ALL then
        // picks only the filtered rows, which gives "1 / 3 … 1 selected".
        search.setText("ca");
        Screens.tap(first, "SELECT ALL");
        assertTrue(Screens.texts(first).contains("1 / 3 uncovered · 1 selected"));
        search.setText("");
        ListView list = Screens.tagged(first, "request_apps");
        // After the search is cleared the rows are Café Bar, Mail, Notes. Child 2 exists only
        // because the tall window lays out every row.
        list.performItemClick(list.getChildAt(2), 2, 2); // Notes
        first.finish();

        // A fresh screen shows both picks, so the selection was saved rather than held by the
        // finished activity.
        RequestsActivity screen = open("3 / 3 uncovered · 2 selected");
        Screens.tap(screen, "REVIEW DRAFT (2)");
        tapDialog(BUTTON_POSITIVE, "Open email");
        // The archive is built in the background, so the test waits for the chooser to start.
        Screens.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The read grant on the chooser, together with the URI in its ClipData, lets the picked
        // mail app open the ZIP.
        assertNotEquals(0, chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("com.example.mail", send.getPackage());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(zip, chooser.getClipData().getItemAt(0).getUri());
        // The URI belongs to the app's own provider, whose authority is the application id plus
        // ".requestfiles".
        assertEquals("content://" + BuildConfig.APPLICATION_ID + ".requestfiles", zip.getScheme() + "://" + zip.getAuthority());
        // Left open: on Java 17 Robolectric can't close a ParcelFileDescriptor without --add-opens java.base/java.io.
        ZipInputStream in = new ZipInputStream(context.getContentResolver().openInputStream(zip));
        Map<String, String> entries = new TreeMap<>();
        // Each entry is read whole into a string, and the TreeMap sorts the names so the key list
        // compares the same each time.
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) entries.put(entry.getName(), new String(in.readAllBytes(), "UTF-8"));
        // Drawable names come from labels, so "Café Bar" becomes cafe_bar. Mail was never selected
        // and has no entry.
        assertEquals("[appfilter.xml, drawable-nodpi/cafe_bar.png, drawable-nodpi/notes.png]", entries.keySet().toString());
        // A PNG file starts with one non-ASCII byte followed by "PNG".
        assertTrue(entries.get("drawable-nodpi/notes.png").startsWith("PNG", 1));
        // Components are written in full canonical form and sorted by name. The message argument
        // prints the whole XML when the check fails.
        assertTrue(entries.get("appfilter.xml"), entries.get("appfilter.xml").endsWith("<resources><item component=\"ComponentInfo{"
                + CAFE + "}\" drawable=\"cafe_bar\" /><item component=\"ComponentInfo{" + NOTES + "}\" drawable=\"notes\" /></resources>"));

        Screens.tap(screen, "REVIEW DRAFT (2)");
        // The neutral button opens a second dialog whose positive button has the same label.
        // Confirming it clears the selection and marks Notes as Requested.
        tapDialog(BUTTON_NEUTRAL, "Mark requested");
        tapDialog(BUTTON_POSITIVE, "Mark requested");
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("3 / 3 uncovered · 0 selected") && shown.contains("Notes\nRequested"));

        // Something is selected first, so that clearing from the About screen has an effect the
        // new screen can show as 0 selected.
        Screens.tap(screen, "SELECT ALL");
        Screens.tap(Robolectric.buildActivity(AboutActivity.class).setup().get(), "CLEAR REQUEST DRAFT");
        tapDialog(BUTTON_POSITIVE, "Clear");
        open("3 / 3 uncovered · 0 selected");
    }

    private static JSONObject app(String component, String label, String pkg) throws Exception {
        // id and component are given the same value, the way the screen's own items carry them.
        return new JSONObject().put("id", component).put("component", component).put("label", label).put("packageName", pkg);
    }

    @Test
    public void drawableNamesAreUniqueValidResourceNames() throws Exception {
        // Label and expected-name pairs: accents and Greek letters become ASCII, words like Class
        // and CON and a leading digit get "app_", and the hyphen becomes "_". A label that yields
        // nothing falls back to the package name with dots turned into underscores.
        String[] cases = {"Café", "cafe", "Καφές", "kafes", "Class", "app_class", "CON", "app_con", "7-Zip", "app_7_zip", "微信", "com_tencent_mm"};
        for (int i = 0; i < cases.length; i += 2) assertEquals(cases[i + 1], RequestArchive.readableName(app("x/.X", cases[i], "com.tencent.mm")));
        // The keys come back canonical (a/.A becomes a/a.A). The clash between two "Mail" labels
        // and a "Mail 2" label is resolved as a=mail, c=mail_2, b=mail_3.
        Map<String, String> names = RequestArchive.names(List.of(app("c/.C", "Mail 2", "c"), app("b/.B", "Mail", "b"), app("a/.A", "Mail", "a")));
        assertEquals("{a/a.A=mail, b/b.B=mail_3, c/c.C=mail_2}", new TreeMap<>(names).toString());
    }

    @Test
    public void draftAndZipTakeOnlyAppsStillUncoveredInOneComponentForm() throws Exception {
        // Spaces and the ComponentInfo{} wrapper are stripped, and a short class name is expanded
        // with the package.
        assertEquals("com.a/com.a.B", IconCoverage.canonical(" ComponentInfo{com.a/.B} "));
        // null, a missing package or class, and an empty wrapper all give "".
        for (String garbage : new String[] {null, "garbage", "/.B", "com.a/", "ComponentInfo{}"}) assertEquals("", IconCoverage.canonical(garbage));
        JSONObject dialer = app("com.android.dialer/.main.impl.MainActivity", "Phone", "com.android.dialer");
        RequestDraft draft = new RequestDraft(context);
        // Notes is added in wrapped short form but must be kept as the canonical NOTES string.
        draft.add(app("ComponentInfo{com.example.notes/.Notes}", "Notes", "com.example.notes"));
        draft.add(dialer);
        draft.add(app(CAFE, "Café Bar", "com.example.cafe"));
        List<JSONObject> uncovered = RequestCandidates.installed(context, IconCoverage.load(context));
        // The dialer is covered, so it is dropped. Reading a new RequestDraft proves the trimmed
        // list was saved.
        draft.retainEligible(uncovered);
        List<String> kept = new ArrayList<>();
        for (JSONObject item : new RequestDraft(context).items()) kept.add(item.getString("id"));
        assertEquals(List.of(NOTES, CAFE), kept);
        // An archive that includes a covered app is refused with an IOException instead of being
        // built.
        IOException refused = assertThrows(IOException.class, () -> RequestArchive.create(context, List.of(uncovered.get(0), dialer)));
        assertTrue(refused.getMessage().startsWith("Selection changed"));
    }
}
