/*
 * Adds a touch ripple to a view: on API 23 and later it sets the ripple as the view's foreground,
 * and on older versions it wraps the current background as the ripple's content.
 */
package com.miretro.iconpack.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

final class CompatRipple {
    private CompatRipple() {}
    static void apply(View view, ColorStateList color, Drawable mask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) view.setForeground(new RippleDrawable(color, null, mask));
        else view.setBackground(new RippleDrawable(color, view.getBackground(), mask));
    }
}
