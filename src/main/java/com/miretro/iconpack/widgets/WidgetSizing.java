package com.miretro.iconpack.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.miretro.iconpack.R;

import java.util.function.IntFunction;

/** Picks a widget's layout from the size its host gives it. */
public final class WidgetSizing {
    /** Narrower than this (in dp) a widget takes its compact layout. */
    static final int COMPACT_BELOW_DP = 110;

    private WidgetSizing() {}

    /** Builds the views of one placed widget: the weather layouts, or the basic ones. */
    public static RemoteViews render(Context context, int appWidgetId, boolean weather, IntFunction<RemoteViews> views) {
        Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        int width = options == null ? 0 : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
        return views.apply(layout(weather, width));
    }

    /** A width of 0 means the host has not said, and gets the full layout. */
    static int layout(boolean weather, int minWidthDp) {
        boolean compact = minWidthDp > 0 && minWidthDp < COMPACT_BELOW_DP;
        if (weather) return compact ? R.layout.weather_widget_small : R.layout.weather_widget;
        return compact ? R.layout.widget_basic_small : R.layout.widget_basic;
    }
}
