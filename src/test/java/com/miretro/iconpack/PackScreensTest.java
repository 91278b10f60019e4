/*
 * Robolectric tests that build pack screens and read back what is visible through Screens, plus
 * one direct check of PackRepository.filter. The three screen tests build their activity with
 * setup(), so it is created, started and resumed before any assertion reads the text. That text is
 * every visible TextView joined in tree order, one per line, so a "\n" inside an expected string
 * means the two texts sit next to each other.
 */
package com.miretro.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackScreensTest {
    @Test
    public void whatsNewShowsTheFirstThreeReleasesWithTheirCountsAndFixes() {
        String shown = Screens.texts(Robolectric.buildActivity(UpdatesActivity.class).setup().get());
        // Each release header joins version, build and date with " · "; the later asserts check
        // that the second release is shown and that text beyond the cut-off is not.
        assertTrue(shown.contains("2.2 · Build 21 · 2026-11-20"));
        // The counts line keeps plural words even for a count of 1, as in "1 updated icons".
        assertTrue(shown.contains("2 new icons · 1 updated icons · 1 wallpapers · 1 widgets"));
        assertTrue(shown.contains("• Sharper clock icon"));
        assertTrue(shown.contains("2.0 · Build 18"));
        assertFalse(shown.contains("First release"));
    }

    @Test
    public void aboutShowsTheIdentityAndThePacksLinksInPairs() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String shown = Screens.texts(about);
        // The newlines prove name, tagline and studio are three consecutive visible TextViews.
        assertTrue(shown.contains("Retro\nStitched retro icons for your home screen\nPACK STUDIO"));
        // Each link is a label followed by its host, and both hosts are localhost here.
        assertTrue(shown.contains("WEBSITE ↗\nlocalhost\nPRIVACY POLICY ↗\nlocalhost"));
        // The tap climbs from the text to its nearest clickable ancestor, and the next started
        // activity must be the request screen.
        Screens.tap(about, "REQUEST ICONS");
        assertEquals(RequestsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterMatchesTitleOrCategoryWithinTheChosenCategory() throws Exception {
        List<JSONObject> items = Arrays.asList(new JSONObject("{\"label\":\"Mail\",\"category\":\"System\"}"),
                new JSONObject("{\"title\":\"Sunset\",\"category\":\"Retro\"}"), new JSONObject("{\"name\":\"Maps\",\"category\":\"Tools\"}"));
        // The query is trimmed and matched case-insensitively against label, title or name as well
        // as category. " MA " hits "Mail" and "Maps", and an empty category means no category
        // limit.
        assertEquals(Arrays.asList(items.get(0), items.get(2)), PackRepository.filter(items, " MA ", ""));
        assertEquals(Arrays.asList(items.get(1)), PackRepository.filter(items, "retro", ""));
        // Restricting to "Tools" leaves only Maps, although "ma" also matches Mail.
        assertEquals(Arrays.asList(items.get(2)), PackRepository.filter(items, "ma", "Tools"));
        // An empty query and category return every item in input order.
        assertEquals(items, PackRepository.filter(items, "", ""));
    }

    @Test
    public void collectionCountNamesTheShownAndTheTotal() {
        CollectionActivity packs = Robolectric.buildActivity(CollectionActivity.class,
                CollectionActivityTest.open(CollectionActivity.class, Destination.ICON_PACKS)).setup().get();
        ((EditText) Screens.tagged(packs, "collection_search")).setText("neon");
        // No await comes between setText and this read, so the count line "shown OF total ITEMS"
        // has to update synchronously.
        assertEquals("1 OF 2 ITEMS", ((TextView) Screens.tagged(packs, "collection_count")).getText().toString());
        ((EditText) Screens.tagged(packs, "collection_search")).setText("nothing like it");
        assertEquals("0 OF 2 ITEMS", ((TextView) Screens.tagged(packs, "collection_count")).getText().toString());
        // With zero matches, an empty-state text is shown as well as "0 OF 2".
        assertTrue(Screens.texts(packs).contains("No matches"));
    }
}
