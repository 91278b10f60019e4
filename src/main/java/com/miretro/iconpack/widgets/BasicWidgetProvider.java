package com.miretro.iconpack.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.miretro.iconpack.R;
import com.miretro.iconpack.ui.PackTheme;

import java.util.Locale;

/**
 * The built-in home-screen widgets: clock, calendar and battery, live from the device and in the
 * pack theme's colours. Each type is its own provider, registered in the manifest.
 */
public class BasicWidgetProvider extends AppWidgetProvider {
    public static final class Clock extends BasicWidgetProvider {}
    public static final class Calendar extends BasicWidgetProvider {}
    public static final class Battery extends BasicWidgetProvider {}

    /** The provider class to pin for a widget type. */
    public static Class<? extends BasicWidgetProvider> provider(String type) {
        switch (type) {
            case "calendar": return Calendar.class;
            case "battery": return Battery.class;
            default: return Clock.class;
        }
    }

    /** The widget's views at full size, as the hub and the pin preview show it. */
    public static RemoteViews views(Context context, String type) {
        return build(context, type, R.layout.widget_basic);
    }

    static RemoteViews build(Context context, String type, int layout) {
        PackTheme theme = new PackTheme(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setInt(R.id.widget_root, "setBackgroundColor", theme.color("background"));
        views.setTextColor(R.id.widget_label, theme.color("accent"));
        views.setTextColor(R.id.widget_clock, theme.color("text"));
        views.setTextColor(R.id.widget_value, theme.color("text"));
        views.setTextViewText(R.id.widget_label, type.toUpperCase(Locale.ROOT));
        if ("battery".equals(type)) {
            BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int level = battery == null ? -1 : battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            views.setViewVisibility(R.id.widget_clock, View.GONE);
            views.setTextViewText(R.id.widget_value, level < 0 || level > 100 ? "—" : level + "%");
        } else {
            // TextClock keeps the time or date current on the home screen by itself.
            if ("calendar".equals(type)) {
                views.setCharSequence(R.id.widget_clock, "setFormat12Hour", "EEE d MMM");
                views.setCharSequence(R.id.widget_clock, "setFormat24Hour", "EEE d MMM");
            }
            views.setViewVisibility(R.id.widget_value, View.GONE);
        }
        return views;
    }

    String type() {
        return getClass().getSimpleName().toLowerCase(Locale.ROOT);
    }

    @Override public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) update(context, manager, id);
    }

    @Override public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle options) {
        update(context, manager, id);
    }

    private void update(Context context, AppWidgetManager manager, int id) {
        manager.updateAppWidget(id, WidgetSizing.render(context, id, false, layout -> build(context, type(), layout)));
    }
}
