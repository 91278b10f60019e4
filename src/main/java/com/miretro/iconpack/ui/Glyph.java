/*
 * Draws one of several stroked line icons chosen by a kind string, in the theme's accent colour,
 * and keeps itself out of the accessibility tree. Unknown kinds fall back to a right-pointing
 * chevron.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class Glyph extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); private final String kind;
    public Glyph(Context context, PackTheme theme, String kind) { super(context); this.kind = kind; paint.setColor(theme.color("accent")); setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); }
    /**
     * Takes x,y pairs: the first pair starts the path and each later pair adds a segment, so it
     * needs an even count of at least two values.
     */
    private void line(Canvas canvas, float... p) { Path path = new Path(); path.moveTo(p[0], p[1]); for (int i = 2; i < p.length; i += 2) path.lineTo(p[i], p[i+1]); canvas.drawPath(path, paint); }
    // Icons are drawn on a 32x32 grid scaled to the view size.
    @Override protected void onDraw(Canvas c) { super.onDraw(c); c.save(); c.scale(getWidth()/32f, getHeight()/32f); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(1.7f); paint.setStrokeCap(Paint.Cap.ROUND); paint.setStrokeJoin(Paint.Join.ROUND);
        // A null kind would throw here; save and restore keep the grid scale from leaking into
        // later drawing on the canvas.
        switch (kind) {
            case "HOME": line(c, 5,15, 16,5, 27,15); line(c, 8,13, 8,27, 24,27, 24,13); break;
            // x and y each take the values 5 and 18, which draws a 2×2 grid of 9-unit rounded
            // squares.
            case "ICONS": for (int y=5; y<25; y+=13) for (int x=5; x<25; x+=13) c.drawRoundRect(x,y,x+9,y+9,2,2,paint); break;
            case "WALLPAPERS": c.drawRoundRect(4,4,28,28,4,4,paint); c.drawCircle(21,11,2.5f,paint); line(c,5,24,12,15,18,21,22,17,28,24); break;
            case "WATCH_FACES": c.drawRoundRect(10,1,22,9,3,3,paint); c.drawRoundRect(10,23,22,31,3,3,paint); c.drawRoundRect(5,6,27,26,7,7,paint); line(c,16,11,16,16,21,19); c.drawLine(29,13,29,18,paint); break;
            case "WIDGETS": c.drawRoundRect(4,4,28,13,3,3,paint); c.drawRoundRect(4,18,14,28,3,3,paint); c.drawRoundRect(19,18,28,28,3,3,paint); break;
            case "UPDATES": c.drawCircle(16,16,11,paint); line(c,16,9,16,16,21,19); break;
            // With the round cap set above, the point appears as a dot the width of the stroke.
            case "ABOUT": c.drawCircle(16,16,11,paint); line(c,16,15,16,22); c.drawPoint(16,10,paint); break;
            case "REQUEST": c.drawRoundRect(5,4,27,25,4,4,paint); line(c,5,20,5,29,12,25); line(c,11,14,21,14); line(c,16,9,16,19); break;
            case "APPLY": c.drawRoundRect(4,4,27,28,6,6,paint); line(c,10,16,14,20,23,11); break;
            default: line(c,12,7,21,16,12,25); break;
        } c.restore(); }
}
