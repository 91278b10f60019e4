/*
 * Draws a themed wristwatch icon (stitched strap, side crown, gradient bezel, ticked face and
 * three hands) in a 36-unit box scaled to the view, reusing one Paint that is restyled before each
 * shape.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

public final class WatchDialCue extends View {
    private final PackTheme theme; private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    public WatchDialCue(Context c, PackTheme t) { super(c); theme = t; }
    @Override protected void onDraw(Canvas canvas) {
        // Maps the fixed 36×36 coordinates onto any view size, so non-square views stretch the
        // art.
        super.onDraw(canvas); canvas.save(); canvas.scale(getWidth()/36f, getHeight()/36f);
        p.setStyle(Paint.Style.FILL); p.setColor(theme.color("accentSurfaceTop"));
        canvas.drawRoundRect(12,0,24,36,3,3,p); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(.7f);
        p.setColor(theme.color("stitch")); canvas.drawRoundRect(14,1,22,35,2,2,p);
        p.setStyle(Paint.Style.FILL); p.setColor(theme.color("border")); canvas.drawRoundRect(31,15,34,21,1,1,p);
        // The shader overrides the paint color, so it is cleared right after the bezel.
        p.setShader(new LinearGradient(5,4,29,32,new int[]{theme.color("text"),theme.color("border"),theme.color("surfaceBottom")},null,Shader.TileMode.CLAMP));
        canvas.drawCircle(18,18,14,p); p.setShader(null); p.setColor(theme.color("background"));
        canvas.drawCircle(18,18,11.7f,p); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(.7f); p.setColor(theme.color("accent"));
        canvas.drawCircle(18,18,10.7f,p); p.setStrokeWidth(1); p.setColor(theme.color("text"));
        // Rotating by i×30° about the center places 12 ticks; every third one (12, 3, 6 and 9
        // o'clock) ends at 11 instead of 10, so it is longer.
        for (int i=0;i<12;i++){canvas.save();canvas.rotate(i*30f,18,18);canvas.drawLine(18,8.5f,18,i%3==0?11:10,p);canvas.restore();}
        p.setStrokeCap(Paint.Cap.ROUND); p.setStrokeWidth(1.7f); canvas.drawLine(18,18,13,14,p); canvas.drawLine(18,18,23,12,p);
        p.setColor(theme.color("accent")); p.setStrokeWidth(.8f); canvas.drawLine(18,18,21,25,p);
        p.setStyle(Paint.Style.FILL); canvas.drawCircle(18,18,1.4f,p); p.setStrokeCap(Paint.Cap.BUTT); canvas.restore();
    }
}
