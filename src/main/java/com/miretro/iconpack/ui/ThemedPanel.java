/*
 * Draws a themed surface: a rounded fill, then a tiled noise overlay. The fill is a vertical
 * gradient, or a flat background color for backgrounds. Non-background panels then add a border, a
 * fading inner highlight and optional dashed stitches, each inset further inward. All sizes are
 * theme numbers in dp multiplied by the given density. The outline uses the same corner radius as
 * the fill, so elevation shadows follow the drawn shape.
 */
package com.miretro.iconpack.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Random;

/** Themed surface: gradient, deterministic grain, border, highlight and optional dashed stitches. */
public final class ThemedPanel extends Drawable {
    private final PackTheme theme; private final float density;
    private final boolean accent; private final boolean background; private final Bitmap grain;
    private final boolean stitched; private final boolean tile;
    private final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The shorter constructors default to stitched, then to the cornerRadius shape rather than the
     * tile shape.
     */
    public ThemedPanel(PackTheme theme,float density,boolean accent,boolean background){
        this(theme,density,accent,background,true);
    }
    public ThemedPanel(PackTheme theme,float density,boolean accent,boolean background,boolean stitched){
        this(theme,density,accent,background,stitched,false);
    }
    public ThemedPanel(PackTheme theme,float density,boolean accent,boolean background,
                       boolean stitched,boolean tile){
        this.theme=theme; this.density=density; this.accent=accent; this.background=background;
        this.stitched=stitched; this.tile=tile;
        // A fixed seed gives identical grain on every panel. Alpha is scaled by grainOpacity, so
        // 0.1 gives 0 to 26 per pixel. Each instance builds its own 64×64 bitmap.
        grain=Bitmap.createBitmap(64,64,Bitmap.Config.ARGB_8888); Random random=new Random(7);
        for(int y=0;y<64;y++)for(int x=0;x<64;x++){
            int a=Math.round(random.nextFloat()*255*theme.number("grainOpacity")); grain.setPixel(x,y,Color.argb(a,255,255,255));
        }
    }
    @Override public void draw(Canvas canvas){
        Rect bounds=getBounds(); RectF box=new RectF(bounds);
        // Insetting by half the border width keeps the stroke inside the bounds; borderWidth 2 at
        // density 3 insets 3px.
        float inset=theme.number("borderWidth")*density/2f; box.inset(inset,inset);
        float radius=background?0:theme.number(tile?"tileRadius":"cornerRadius")*density;
        paint.setStyle(Paint.Style.FILL); paint.setPathEffect(null); paint.setAlpha(0xff);
        paint.setShader(background?null:new LinearGradient(0,box.top,0,box.bottom,
            theme.color(accent?"accentSurfaceTop":"surfaceTop"),theme.color(accent?"accentSurfaceBottom":"surfaceBottom"),Shader.TileMode.CLAMP));
        // With a gradient shader set, the shader supplies the fill color, so the background color
        // shows only when background is true.
        paint.setColor(theme.color("background")); canvas.drawRoundRect(box,radius,radius,paint);
        paint.setShader(new BitmapShader(grain,Shader.TileMode.REPEAT,Shader.TileMode.REPEAT)); canvas.drawRoundRect(box,radius,radius,paint);
        paint.setShader(null); if(background)return;
        paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(theme.number("borderWidth")*density);
        paint.setColor(theme.color(accent?"accent":"border")); canvas.drawRoundRect(box,radius,radius,paint);
        paint.setShader(new LinearGradient(0,box.top,0,box.bottom,withAlpha(theme.color("highlight"),theme.number("highlightOpacity")),0,Shader.TileMode.CLAMP));
        // A further one-dp inset, with the radius reduced by the same amount and clamped at 0,
        // keeps the highlight concentric with the border.
        box.inset(density,density); canvas.drawRoundRect(box,Math.max(0,radius-density),Math.max(0,radius-density),paint);
        paint.setShader(null); if(!stitched){ paint.setStyle(Paint.Style.FILL); return; }
        float inner=theme.number("stitchInset")*density; box.inset(inner,inner);
        paint.setStrokeWidth(theme.number("stitchWidth")*density); paint.setColor(withAlpha(theme.color("stitch"),theme.number("stitchOpacity")));
        // Dash and gap are clamped to at least 0.1px, so a zero theme value does not give
        // zero-length intervals.
        paint.setPathEffect(new DashPathEffect(new float[]{Math.max(0.1f,theme.number("stitchDash")*density),
            Math.max(.1f,theme.number("stitchGap")*density)},0));
        canvas.drawRoundRect(box,Math.max(0,Math.max(0,radius-density)-inner),Math.max(0,Math.max(0,radius-density)-inner),paint); paint.setPathEffect(null); paint.setStyle(Paint.Style.FILL);
    }
    /**
     * Replaces the alpha byte; opacity 0.5 rounds to 128 (0x80).
     */
    private int withAlpha(int color,float opacity){ return (color&0x00ffffff)|(Math.round(opacity*255)<<24); }
    /**
     * Alpha and color filters are ignored, and the surface always reports itself as translucent.
     */
    @Override public void setAlpha(int alpha){} @Override public void setColorFilter(ColorFilter colorFilter){} @Override public int getOpacity(){ return PixelFormat.TRANSLUCENT; }
    @Override public void getOutline(Outline outline){ outline.setRoundRect(getBounds(),background?0:theme.number(tile?"tileRadius":"cornerRadius")*density); }
}
