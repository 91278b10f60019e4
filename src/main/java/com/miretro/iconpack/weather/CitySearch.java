/*
 * Looks up places by name with the platform Geocoder, delivers at most one callback on the main
 * thread, and formats addresses for display.
 */
package com.miretro.iconpack.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CitySearch {
    public interface Callback { void done(List<Address> results, String message); }
    /**
     * Runs the blocking lookup used below API 33, with at most two lookups at once.
     */
    private static final ExecutorService LEGACY = Executors.newFixedThreadPool(2);
    /**
     * A LinkedHashSet keeps order and drops repeats. A name of "Bavaria" (no locality or
     * sub-area), admin area "Bavaria" and country "Germany" gives "Bavaria, Germany". Null or
     * empty parts are skipped.
     */
    public static String label(Address a){ LinkedHashSet<String> parts=new LinkedHashSet<>(); for(String s:new String[]{name(a),a.getAdminArea(),a.getCountryName()}) if(s!=null&&!s.isEmpty()) parts.add(s); return TextUtils.join(", ",parts); }
    /**
     * The compareAndSet guard lets only the first of result, error or the 12-second timeout reach
     * cb, and later ones are dropped. API 33+ uses the listener form, older releases run the
     * blocking call on LEGACY, and a null list becomes empty.
     */
    public static void search(Context ctx,String query,Callback cb){ Handler h=new Handler(Looper.getMainLooper()); AtomicBoolean done=new AtomicBoolean(); Callback once=(r,m)->{if(done.compareAndSet(false,true))h.post(()->cb.done(r,m));}; if(!Geocoder.isPresent()){once.done(Collections.emptyList(),"City search service unavailable on this device. Retry later.");return;} h.postDelayed(()->once.done(Collections.emptyList(),"City search timed out. Please retry."),12000); Geocoder g=new Geocoder(ctx.getApplicationContext(),Locale.getDefault()); if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){try{g.getFromLocationName(query,8,new Geocoder.GeocodeListener(){public void onGeocode(List<Address> r){once.done(r,"");}public void onError(String e){once.done(Collections.emptyList(),"City search unavailable. Please retry.");}});}catch(Exception e){once.done(Collections.emptyList(),"City search unavailable. Please retry.");}} else LEGACY.execute(()->{try{List<Address> r=g.getFromLocationName(query,8);once.done(r==null?Collections.emptyList():r,"");}catch(Exception e){once.done(Collections.emptyList(),"City search unavailable. Please retry.");}}); }
    public static String name(Address a){ String n=a.getLocality(); if(n==null)n=a.getSubAdminArea(); if(n==null)n=a.getAdminArea(); return n==null?"":n; }
}
