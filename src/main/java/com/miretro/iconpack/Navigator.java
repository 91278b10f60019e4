/*
 * Starts the app's own screens and outside links. open and detail tag the intent with the
 * destination's enum name under "destination", and screen picks the activity class for open;
 * detail always goes to the detail screen with an "item_id". safeUrl decides which addresses count
 * as usable, and external returns false rather than throwing when no app can view a link.
 */
package com.miretro.iconpack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's screens and outside links. */
public final class Navigator {
    private Navigator() {}

    public static void open(Activity activity, Destination destination) {
        activity.startActivity(new Intent(activity, screen(destination)).putExtra("destination", destination.name()));
    }

    public static void detail(Activity activity, Destination destination, String id) {
        activity.startActivity(new Intent(activity, DetailActivity.class)
                .putExtra("destination", destination.name()).putExtra("item_id", id));
    }

    /**
     * ICONS, WIDGETS, WATCH_FACES and ICON_PACKS fall to the default and share one collection
     * screen.
     */
    static Class<? extends Activity> screen(Destination destination) {
        switch (destination) {
            case WALLPAPERS: return WallpapersActivity.class;
            case REQUEST: return RequestsActivity.class;
            case UPDATES: return UpdatesActivity.class;
            case APPLY: return ApplyActivity.class;
            case ABOUT: return AboutActivity.class;
            default: return CollectionActivity.class;
        }
    }

    /** Only https addresses with a host are opened or fetched. */
    public static boolean safeUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url.trim());
        return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && !uri.getHost().isEmpty();
    }

    /** False when no app on the device opens the link. */
    public static boolean external(Context context, String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an activity needs a new task to start one.
        if (!(context instanceof Activity)) view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The catch still covers a target that vanishes or refuses the caller after this check.
        if (view.resolveActivity(context.getPackageManager()) == null) return false;
        try {
            context.startActivity(view);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
