/*
 * Loads one bundled JSON asset when constructed and serves its entries as Android colors, floats
 * and typefaces, which the other UI builders read for all their styling.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Theme tokens (colors, fonts, numbers) read from a bundled JSON asset. */
public final class PackTheme {
    private final JSONObject values;
    public PackTheme(Context context) { values = read(context, "pack/theme.json"); }
    /**
     * Copies the asset through a 4096-byte buffer, decodes it as UTF-8 and parses it. A missing
     * asset or bad JSON surfaces as IllegalStateException naming the asset.
     */
    public static JSONObject read(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096]; for(int n; (n=in.read(buf))!=-1;) out.write(buf,0,n);
            return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        } catch(Exception e){ throw new IllegalStateException("Cannot load " + name, e); }
    }
    public int color(String key) { return Color.parseColor(values.optString(key)); }
    /**
     * A missing key reads as 0.
     */
    public float number(String key) { return (float)values.optDouble(key, 0); }
    /**
     * The family name comes from headingFont or bodyFont, and heading text also gets the bold
     * style.
     */
    public Typeface font(boolean heading) { return Typeface.create(values.optString(heading ? "headingFont" : "bodyFont"), heading ? Typeface.BOLD : Typeface.NORMAL); }
}
