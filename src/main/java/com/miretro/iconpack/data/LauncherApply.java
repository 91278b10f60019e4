/*
 * Finds the home-screen apps on the device and builds what is needed to apply this pack in them. A
 * manifest launcher id maps through packages to package names. directIntent gives the apply intent
 * a launcher package listens for, and available checks that some activity on the device accepts
 * it. manual supplies written steps for when there is no intent or it does not resolve.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/** Home-screen apps on the device and how each one takes an icon pack. */
public final class LauncherApply {
    private LauncherApply() {}

    /** The device's home-screen apps, this app left out. */
    public static List<ResolveInfo> installed(Context context) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> launchers = new ArrayList<>();
        // Activities answering the main action with the home category are the device's launchers;
        // flags 0 adds no filtering.
        for (ResolveInfo info : manager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)) {
            // Leaving out its own package keeps the pack from offering itself as a launcher.
            if (!info.activityInfo.packageName.equals(context.getPackageName())) launchers.add(info);
        }
        return launchers;
    }

    /** Package names known for a launcher id of the pack's "launchers" entries. */
    public static String[] packages(String id) {
        // A null id is treated as "", so it and any unknown id yield an empty array, never null.
        switch (id == null ? "" : id) {
            case "nova": return new String[] {"com.teslacoilsw.launcher", "com.teslacoilsw.launcher.prime"};
            case "lawnchair": return new String[] {"app.lawnchair", "ch.deletescape.lawnchair.plah"};
            case "smart": return new String[] {"ginlemon.flowerfree", "ginlemon.flowerpro"};
            case "apex": return new String[] {"com.anddoes.launcher"};
            case "adw": return new String[] {"org.adw.launcher"};
            case "niagara": return new String[] {"bitpit.launcher"};
            case "microsoft": return new String[] {"com.microsoft.launcher"};
            default: return new String[0];
        }
    }

    /** The apply intent that a launcher publishes for icon packs, or null where it has none. */
    public static Intent directIntent(String launcherPackage, String ownPackage) {
        // Switching on a String throws NullPointerException for a null launcherPackage. setPackage
        // restricts each intent to that launcher, and the extras carry this pack's package name
        // under the key each launcher expects.
        switch (launcherPackage) {
            case "com.teslacoilsw.launcher":
            case "com.teslacoilsw.launcher.prime":
                return new Intent("com.teslacoilsw.launcher.APPLY_ICON_THEME").setPackage(launcherPackage)
                        .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_TYPE", "GO")
                        .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE", ownPackage);
            case "app.lawnchair":
            case "ch.deletescape.lawnchair.plah":
                return new Intent("ch.deletescape.lawnchair.APPLY_ICONS").setPackage(launcherPackage)
                        .putExtra("packageName", ownPackage);
            case "ginlemon.flowerfree":
            case "ginlemon.flowerpro":
                return new Intent("ginlemon.smartlauncher.setGSLTHEME").setPackage(launcherPackage)
                        .putExtra("package", ownPackage);
            case "com.anddoes.launcher":
                return new Intent("com.anddoes.launcher.SET_THEME").setPackage(launcherPackage)
                        .putExtra("com.anddoes.launcher.THEME_PACKAGE_NAME", ownPackage);
            case "org.adw.launcher":
                return new Intent("org.adw.launcher.SET_THEME").setPackage(launcherPackage)
                        .putExtra("org.adw.launcher.theme.NAME", ownPackage);
            // Packages that packages returns for two of its ids have no case here and get null,
            // like any other package.
            default:
                return null;
        }
    }

    public static boolean available(Context context, Intent intent) {
        // A null intent gives false, so directIntent's result can be passed straight in; otherwise
        // the result is true when at least one activity resolves the intent.
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** The steps to choose the pack by hand in that launcher, or general ones. */
    public static String manual(String launcherPackage, String name, String packName) {
        // As with directIntent, a null launcherPackage throws here. name goes into the steps as
        // the launcher's label and packName as the pack's.
        switch (launcherPackage) {
            case "com.teslacoilsw.launcher":
            case "com.teslacoilsw.launcher.prime":
                return "1. Open " + name + " settings.\n2. Go to Look & feel → Icon style → Icon theme.\n3. Choose " + packName + ".";
            case "bitpit.launcher":
                return "1. Long-press the home screen and open " + name + " settings.\n2. Go to Icon pack.\n3. Choose " + packName + ".";
            default:
                // Every other package gets generic steps that name the usual menu labels and warn
                // that support varies.
                return "1. Open " + name + " settings, usually by long-pressing the home screen.\n"
                        + "2. Look for Icon pack, Icon theme or Look & feel.\n3. Choose " + packName + ".\n"
                        + "Some launchers do not support icon packs.";
        }
    }
}
