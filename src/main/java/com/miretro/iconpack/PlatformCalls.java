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
public final class PlatformCalls {
    public static int systemBars() {
        // WindowInsets.Type needs API 30.
        return WindowInsets.Type.systemBars();
    }

    public static int setStream(WallpaperManager wallpaperManager, InputStream inputStream, Rect rect, boolean allowBackup, int which) throws IOException {
        // Returns the new wallpaper id. An IOException from reading the stream propagates to the
        // caller.
        return wallpaperManager.setStream(inputStream, rect, allowBackup, which);
    }

    /**
     * Needs API 30. The Insets type itself exists only from API 29.
     */
    public static Insets getInsets(WindowInsets windowInsets, int typeMask) {
        return windowInsets.getInsets(typeMask);
    }

    public static RemoteViews remoteViews(Map map) {
        // Building RemoteViews from a size-to-layout map needs API 31.
        return new RemoteViews(map);
    }

    public static void getFromLocationName(Geocoder geocoder, String locationName, int maxResults, Geocoder.GeocodeListener geocodeListener) {
        // The listener form needs API 33. Results arrive through the listener, not as a return
        // value.
        geocoder.getFromLocationName(locationName, maxResults, geocodeListener);
    }

    public static void setForeground(View view, Drawable drawable) {
        view.setForeground(drawable);
    }

    public static void setAutoSizeTextTypeUniformWithConfiguration(TextView textView, int minSize, int maxSize, int stepGranularity, int unit) {
        // Uniform auto-size text needs API 26.
        textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, stepGranularity, unit);
    }

    public static void setOutlineAmbientShadowColor(ThemedActionButton themedActionButton, int color) {
        themedActionButton.setOutlineAmbientShadowColor(color);
    }

    public static boolean isWallpaperSupported(WallpaperManager wallpaperManager) {
        return wallpaperManager.isWallpaperSupported();
    }

    public static boolean isRequestPinAppWidgetSupported(AppWidgetManager appWidgetManager) {
        // Needs API 26. Check it before calling requestPinAppWidget.
        return appWidgetManager.isRequestPinAppWidgetSupported();
    }

    public static boolean requestPinAppWidget(AppWidgetManager appWidgetManager, ComponentName componentName, Bundle bundle, PendingIntent pendingIntent) {
        return appWidgetManager.requestPinAppWidget(componentName, bundle, pendingIntent);
    }

    public static int displayCutout() {
        return WindowInsets.Type.displayCutout();
    }

    /**
     * top, right and bottom read those edges of an Insets value.
     */
    public static int top(Insets insets) {
        return insets.top;
    }

    public static void setViewLayoutHeight(RemoteViews remoteViews, int viewId, float height, int units) {
        // Setting a view's layout height in RemoteViews needs API 31.
        remoteViews.setViewLayoutHeight(viewId, height, units);
    }

    public static void setOutlineSpotShadowColor(ThemedActionButton themedActionButton, int color) {
        themedActionButton.setOutlineSpotShadowColor(color);
    }

    public static boolean isSetWallpaperAllowed(WallpaperManager wallpaperManager) {
        // Needs API 24. Also check it before writing a wallpaper.
        return wallpaperManager.isSetWallpaperAllowed();
    }

    public static int ime() {
        return WindowInsets.Type.ime();
    }

    public static int right(Insets insets) {
        return insets.right;
    }

    public static int bottom(Insets insets) {
        return insets.bottom;
    }
}
