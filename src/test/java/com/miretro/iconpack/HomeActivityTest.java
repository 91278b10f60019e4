/*
 * Checks the home screen's texts and that each card, cue and navigation item starts the right
 * screen with the matching destination extra. The second test checks that the widgets panel picks
 * up a changed battery level once a minute while resumed, stops while paused and refreshes at once
 * on resume. assertOpened consumes the next started intent, so each tap is checked against exactly
 * the intent it caused.
 */
package com.miretro.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void homeShowsThePackAndEachActionOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String shown = Screens.texts(home);
        // Each expected text is passed as the assertion message, so a failure names the missing
        // text.
        for (String text : new String[] {"RETRO", "6\nICONS", "APPLY ICON PACK", "WIDGETS HUB", "WALLPAPERS", "REQUEST ICONS",
                "WHAT'S NEW", "Weather widget and new tools icons", "ICON LIBRARY", "Camera", "EXPLORE WATCH FACES",
                "FIND YOUR NEXT ICON PACK", "About"}) {
            assertTrue(text, shown.contains(text));
        }
        // Each row holds a view tag, the screen class it should open and the destination extra it
        // should carry.
        Object[][] actions = {
                {"home_feature_apply", ApplyActivity.class, Destination.APPLY},
                {"home_feature_widgets", CollectionActivity.class, Destination.WIDGETS},
                {"wallpaper_pack_cue", WallpapersActivity.class, Destination.WALLPAPERS},
                {"request_pack_cue", RequestsActivity.class, Destination.REQUEST},
                {"promo_watch_faces", CollectionActivity.class, Destination.WATCH_FACES},
                {"promo_icon_packs", CollectionActivity.class, Destination.ICON_PACKS}};
        for (Object[] action : actions) {
            View view = Screens.tagged(home, action[0]);
            // The content panels are tapped as a whole; their cues sit inside them.
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            view.performClick();
            assertOpened(home, (Class<?>) action[1], (Destination) action[2]);
        }
        Screens.tap(home, "VIEW UPDATES");
        assertOpened(home, UpdatesActivity.class, Destination.UPDATES);
        Screens.tap(home, "VIEW ALL");
        assertOpened(home, CollectionActivity.class, Destination.ICONS);
        // The content view's first child is a bar whose last child is the navigation row; its
        // children 1 to 3 open the icon library, wallpapers and about.
        LinearLayout bar = (LinearLayout) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup nav = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
        nav.getChildAt(1).performClick();
        assertOpened(home, CollectionActivity.class, Destination.ICONS);
        nav.getChildAt(2).performClick();
        assertOpened(home, WallpapersActivity.class, Destination.WALLPAPERS);
        nav.getChildAt(3).performClick();
        assertOpened(home, AboutActivity.class, Destination.ABOUT);
    }

    /**
     * A null intent means the tap started nothing, and the destination name is then shown as the
     * failure message.
     */
    private static void assertOpened(HomeActivity home, Class<?> screen, Destination destination) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(destination.name(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(destination.name(), next.getStringExtra("destination"));
    }

    @Test
    public void widgetsPanelRefreshesDeviceDataEachMinuteOnlyWhileResumed() {
        BatteryManager battery = (BatteryManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertTrue(Screens.texts(home).contains("80% battery"));
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 55);
        // 61 seconds carries the clock past the one-minute refresh, so the panel now shows the new
        // level of 55.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(Screens.texts(home).contains("55% battery"));
        // While paused, three minutes pass with no refresh, so the old 55 stays on screen.
        controller.pause();
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(Screens.texts(home).contains("55% battery"));
        controller.resume();
        // Idling once after resume is enough for the immediate refresh that shows 30.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(home).contains("30% battery"));
    }
}
