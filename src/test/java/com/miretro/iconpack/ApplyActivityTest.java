/*
 * Drives the launcher-apply screen against fake home apps registered in Robolectric's package
 * manager. launcher adds a home activity, optionally with the direct-apply filter, and open starts
 * the screen and waits for the installed count. next and tap read the intents the screen fires and
 * press dialog buttons. The first test covers the listing, store links, direct apply, manual setup
 * and the home-settings shortcut; the second covers the fallback when the target launcher is
 * disabled while its dialog is open.
 */
package com.miretro.iconpack;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.miretro.iconpack.data.LauncherApply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {
    /**
     * NOVA is both the fake launcher's package and the prefix of its apply action and its extra
     * name.
     */
    private static final String NOVA = "com.teslacoilsw.launcher", APPLY = NOVA + ".APPLY_ICON_THEME";
    private final Context context = RuntimeEnvironment.getApplication();

    /** A home app, pkg/.Main, that also takes Nova's apply intent when direct. */
    private void launcher(String pkg, String label, boolean direct) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        // The HOME and DEFAULT categories make the activity count as a home app on the screen.
        // Only a direct launcher also gets the APPLY filter, and that is what separates the direct
        // row from the manual row below.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN), apply = new IntentFilter(APPLY);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, home);
        if (direct) shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, apply);
    }

    /**
     * launchers is the expected number of installed home apps; the wait is on the section header
     * that shows this number, so the assertions run after the list is filled.
     */
    private ApplyActivity open(int launchers) throws Exception {
        ApplyActivity screen = Robolectric.buildActivity(ApplyActivity.class, new Intent(context, ApplyActivity.class)
                .putExtra("destination", Destination.APPLY.name())).setup().get();
        Screens.await(() -> Screens.texts(screen).contains("ON THIS DEVICE · " + launchers));
        return screen;
    }

    /**
     * Each call returns the next started intent not yet read, so the calls consume intents in
     * order; null means nothing was started.
     */
    private static Intent next(ApplyActivity screen) { return shadowOf(screen).getNextStartedActivity(); }

    /**
     * Clicks a button on the latest dialog, then idles the main looper so that work posted by the
     * click has run before the shadow is returned.
     */
    private static ShadowAlertDialog tap(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog);
    }

    @Test
    public void applyListsLaunchersAppliesDirectlyOrGuidesAndLinksTheMissingOnes() throws Exception {
        launcher(NOVA, "Nova Launcher", true);
        launcher("bitpit.launcher", "Niagara Launcher", false);
        ApplyActivity screen = open(2);
        String shown = Screens.texts(screen);
        assertTrue(shown, shown.contains("Nova Launcher\nInstalled · direct apply available\nAPPLY →"));
        assertTrue(shown, shown.contains("Niagara Launcher\nInstalled · manual setup\nSETUP →"));
        // Only the pack's launchers missing here are listed, with store links.
        assertTrue(shown, shown.endsWith("NOT INSTALLED · PACK COMPATIBILITY\nLawnchair\nNot installed\nINSTALL ↗\n"
                + "OTHER SUPPLIED COMPATIBILITY NAMES\nAny other launcher\nPackage not specified · availability unverified\nFIND ↗\n"));
        // The one named launcher that is missing here links to its store page by package id. The
        // catch-all entry becomes a store search on its label plus "launcher", with spaces encoded
        // as %20.
        Screens.tap(screen, "Lawnchair");
        assertEquals("https://play.google.com/store/apps/details?id=app.lawnchair", next(screen).getDataString());
        Screens.tap(screen, "Any other launcher");
        assertEquals("https://play.google.com/store/search?q=Any%20other%20launcher%20launcher&c=apps", next(screen).getDataString());

        // Rows are tagged launcher:<package>. Confirming the direct launcher's dialog sends APPLY
        // to that package only, with this pack's package name in the extra.
        Screens.tagged(screen, "launcher:" + NOVA).performClick();
        assertEquals("Apply to Nova Launcher", tap(BUTTON_POSITIVE).getTitle());
        Intent apply = next(screen);
        assertEquals(APPLY + " " + NOVA, apply.getAction() + " " + apply.getPackage());
        assertEquals(context.getPackageName(), apply.getStringExtra(NOVA + ".extra.ICON_THEME_PACKAGE"));

        // A manual-setup launcher's dialog has App info on its neutral button, which opens the
        // settings page for its package; the positive button starts that launcher's own main
        // activity.
        Screens.tagged(screen, "launcher:bitpit.launcher").performClick();
        assertEquals("Niagara Launcher · Manual setup", tap(BUTTON_NEUTRAL).getTitle());
        assertEquals("package:bitpit.launcher", next(screen).getDataString()); // App info
        Screens.tagged(screen, "launcher:bitpit.launcher").performClick();
        tap(BUTTON_POSITIVE);
        assertEquals("bitpit.launcher/.Main", next(screen).getComponent().flattenToShortString());

        // The shortcut opens the system's home-app settings, where the user picks the default
        // launcher.
        Screens.tap(screen, "CHANGE DEFAULT LAUNCHER");
        assertEquals(Settings.ACTION_HOME_SETTINGS, next(screen).getAction());
    }

    @Test
    public void applyFallsBackToManualStepsWhenTheLauncherCannotTakeThePack() throws Exception {
        launcher(NOVA, "Nova Launcher", true);
        ApplyActivity screen = open(1);
        Screens.tagged(screen, "launcher:" + NOVA).performClick();
        // Nova is disabled while its apply dialog is open: APPLY sends nothing and shows Nova's steps.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(NOVA, NOVA + ".Main"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        tap(BUTTON_POSITIVE);
        // The latest dialog is now the manual-steps one. Its title and message are joined so that
        // both are checked at once, and the last step names the pack, Retro.
        ShadowAlertDialog manual = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Nova Launcher · Manual setup: 1. Open Nova Launcher settings.\n2. Go to Look & feel → Icon style → Icon theme."
                + "\n3. Choose Retro.", manual.getTitle() + ": " + manual.getMessage());
        assertNull(next(screen));
        // A launcher with no apply intent gets none, and general steps.
        assertNull(LauncherApply.directIntent("com.microsoft.launcher", "own"));
        // Only the ending is checked, so the general steps before it may change without breaking
        // the test.
        assertTrue(LauncherApply.manual("com.microsoft.launcher", "Home", "Retro").endsWith("Some launchers do not support icon packs."));
    }
}
