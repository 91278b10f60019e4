/*
 * Home-screen weather widget provider: each instance shows the cached reading for the city stored
 * under its widget id, with a pack-supplied icon and themed colors, and opens the weather screen
 * when tapped. updateAll redraws every instance and re-arms one alarm whose custom broadcast
 * returns through onReceive to redraw at the next cache expiry. Lifecycle callbacks keep the
 * per-id city store in step with added, restored and deleted widgets.
 */
package com.miretro.iconpack.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.miretro.iconpack.R;
import com.miretro.iconpack.WeatherActivity;
import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.ui.PackAssets;
import com.miretro.iconpack.ui.PackTheme;
import com.miretro.iconpack.widgets.WidgetSizing;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeatherWidget extends AppWidgetProvider {
    public static int[] ids(Context c){return AppWidgetManager.getInstance(c).getAppWidgetIds(new ComponentName(c,WeatherWidget.class));}
    /**
     * The alarm fires one second after the earliest future cache expiry, and never more than one
     * hour ahead. expiresAt is in seconds: 1500 with now = 1,000,000 ms gives 1,501,000. The fixed
     * request code makes each call replace or cancel the same alarm, and with no configured city
     * the alarm is cancelled.
     */
    private static void scheduleRender(Context c){AlarmManager am=(AlarmManager)c.getSystemService(Context.ALARM_SERVICE);PendingIntent pi=PendingIntent.getBroadcast(c,48107,new Intent(c,WeatherWidget.class).setAction(c.getPackageName()+".WEATHER_RENDER"),PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);WeatherStore s=new WeatherStore(c);long now=System.currentTimeMillis(),next=now+3600000L;boolean configured=false;for(int id:ids(c)){JSONObject city=s.city(id);if(city!=null){configured=true;long exp=(long)(s.cached(city).optDouble("expiresAt",0)*1000);if(exp>now)next=Math.min(next,exp+1000);}}if(configured)am.set(AlarmManager.RTC,next,pi);else am.cancel(pi);}
    public static void updateAll(Context c){AppWidgetManager m=AppWidgetManager.getInstance(c);for(int id:ids(c))m.updateAppWidget(id,views(c,id));scheduleRender(c);}
    public static RemoteViews preview(Context c,int id){return buildViews(c,id,R.layout.weather_widget);}

    /**
     * WidgetSizing.render supplies the layout id to buildViews, while preview always uses the base
     * layout.
     */
    public static RemoteViews views(Context c,int id){return WidgetSizing.render(c,id,true,layout->buildViews(c,id,layout));}

    /**
     * When several "weather" entries exist, the last decodable icon wins. The icon is hidden only
     * when an entry fails to open or decode and none decodes.
     */
    private static RemoteViews buildViews(Context c,int id,int layout){RemoteViews r=new RemoteViews(c.getPackageName(),layout);PackTheme theme=new PackTheme(c);r.setTextColor(R.id.weather_temperature,theme.color("text"));r.setTextColor(R.id.weather_city,theme.color("text"));r.setTextColor(R.id.weather_status,theme.color("accent"));Bitmap icon=null;boolean failed=false;JSONArray arr=new PackRepository(c).pack.optJSONArray("basicWidgets");if(arr!=null)for(int i=0;i<arr.length();i++){JSONObject o=arr.optJSONObject(i);if(o!=null&&"weather".equals(o.optString("type")))try(InputStream in=PackAssets.open(c,o.getString("iconImage"))){Bitmap b=BitmapFactory.decodeStream(in);if(b!=null)icon=b;else failed=true;}catch(Exception e){failed=true;}}if(icon!=null)r.setImageViewBitmap(R.id.weather_icon,icon);else if(failed)r.setViewVisibility(R.id.weather_icon,View.GONE);
        // With no city, the reading comes from an empty object and the city line prompts setup.
        WeatherStore s=new WeatherStore(c);JSONObject city=s.city(id);WeatherStore.Reading reading=WeatherStore.reading(city==null?new JSONObject():s.cached(city),System.currentTimeMillis());r.setTextViewText(R.id.weather_temperature,reading.temperature());r.setTextViewText(R.id.weather_city,city==null?"Choose city":city.optString("name"));
        // Status priority runs no city, then no temperature, then stale data, and a fresh reading
        // shows nothing. The id in both the data URI and the request code keeps each widget's tap
        // intent distinct.
        r.setTextViewText(R.id.weather_status,city==null?"Tap to set up":reading.celsius==null?"Tap to retry":reading.stale?"Older data":"");Intent tap=new Intent(c,WeatherActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,id).setData(Uri.parse("weather://widget/"+id));r.setOnClickPendingIntent(R.id.weather_root,PendingIntent.getActivity(c,id,tap,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));return r;}
    @Override public void onUpdate(Context c,AppWidgetManager m,int[] ids){for(int id:ids)m.updateAppWidget(id,views(c,id));scheduleRender(c);WeatherWorker.schedule(c);}
    @Override public void onAppWidgetOptionsChanged(Context c,AppWidgetManager m,int id,Bundle o){m.updateAppWidget(id,views(c,id));}
    /**
     * super.onReceive dispatches the standard widget broadcasts. The custom render action and boot
     * are handled after it, and boot also reschedules the worker.
     */
    @Override public void onDeleted(Context c,int[] ids){WeatherStore s=new WeatherStore(c);for(int id:ids)s.remove(id);scheduleRender(c);WeatherWorker.schedule(c);}    @Override public void onReceive(Context c, Intent i){super.onReceive(c,i);if((c.getPackageName()+".WEATHER_RENDER").equals(i.getAction()))updateAll(c);if(Intent.ACTION_BOOT_COMPLETED.equals(i.getAction())){updateAll(c);WeatherWorker.schedule(c);}}
    /**
     * Old and new ids are paired by index. The city moves to the new id, and the old entry is
     * removed either way.
     */
    @Override public void onRestored(Context c,int[] oldIds,int[] newIds){WeatherStore s=new WeatherStore(c);for(int i=0;i<oldIds.length;i++){JSONObject city=s.city(oldIds[i]);if(city!=null)s.setCity(newIds[i],city);s.remove(oldIds[i]);}updateAll(c);WeatherWorker.schedule(c);}
    /**
     * When no id with a stored city remains, scheduleRender cancels the alarm.
     */
    @Override public void onDisabled(Context c){scheduleRender(c);WeatherWorker.schedule(c);}
}
