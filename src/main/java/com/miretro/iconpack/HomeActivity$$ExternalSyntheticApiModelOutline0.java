package com.miretro.iconpack;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.miretro.iconpack.ui.ThemedActionButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Each method wraps one platform call that older Android levels lack. Callers must check
 * Build.VERSION.SDK_INT first, or the call fails on those devices.
 */
public final class HomeActivity$$ExternalSyntheticApiModelOutline0 {
    public static int m() {
        // WindowInsets.Type needs API 30.
        return WindowInsets.Type.systemBars();
    }

    public static int m(WallpaperManager wallpaperManager, InputStream inputStream, Rect rect, boolean allowBackup, int which) throws IOException {
        // Returns the new wallpaper id. An IOException from reading the stream propagates to the
        // caller.
        return wallpaperManager.setStream(inputStream, rect, allowBackup, which);
    }

    /**
     * Needs API 30. The Insets type itself exists only from API 29.
     */
    public static Insets m(WindowInsets windowInsets, int typeMask) {
        return windowInsets.getInsets(typeMask);
    }

    public static RemoteViews m(Map map) {
        // Building RemoteViews from a size-to-layout map needs API 31.
        return new RemoteViews(map);
    }

    public static void m(Geocoder geocoder, String locationName, int maxResults, Geocoder.GeocodeListener geocodeListener) {
        // The listener form needs API 33. Results arrive through the listener, not as a return
        // value.
        geocoder.getFromLocationName(locationName, maxResults, geocodeListener);
    }

    public static void m(View view, Drawable drawable) {
        view.setForeground(drawable);
    }

    public static void m(TextView textView, int minSize, int maxSize, int stepGranularity, int unit) {
        // Uniform auto-size text needs API 26.
        textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, stepGranularity, unit);
    }

    public static void m(ThemedActionButton themedActionButton, int color) {
        themedActionButton.setOutlineAmbientShadowColor(color);
    }

    public static boolean m(WallpaperManager wallpaperManager) {
        return wallpaperManager.isWallpaperSupported();
    }

    public static boolean m(AppWidgetManager appWidgetManager) {
        // Needs API 26. Check it before calling requestPinAppWidget.
        return appWidgetManager.isRequestPinAppWidgetSupported();
    }

    public static boolean m(AppWidgetManager appWidgetManager, ComponentName componentName, Bundle bundle, PendingIntent pendingIntent) {
        return appWidgetManager.requestPinAppWidget(componentName, bundle, pendingIntent);
    }

    public static int m$1() {
        return WindowInsets.Type.displayCutout();
    }

    /**
     * m$1, m$2 and m$3 read the top, right and bottom edges of an Insets value.
     */
    public static int m$1(Insets insets) {
        return insets.top;
    }

    public static void m$1(RemoteViews remoteViews, int viewId, float height, int units) {
        // Setting a view's layout height in RemoteViews needs API 31.
        remoteViews.setViewLayoutHeight(viewId, height, units);
    }

    public static void m$1(ThemedActionButton themedActionButton, int color) {
        themedActionButton.setOutlineSpotShadowColor(color);
    }

    public static boolean m$1(WallpaperManager wallpaperManager) {
        // Needs API 24. Also check it before writing a wallpaper.
        return wallpaperManager.isSetWallpaperAllowed();
    }

    public static int m$2() {
        return WindowInsets.Type.ime();
    }

    public static int m$2(Insets insets) {
        return insets.right;
    }

    public static int m$3(Insets insets) {
        return insets.bottom;
    }
}
