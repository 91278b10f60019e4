package com.miretro.iconpack;

import android.view.View;
import android.view.WindowInsets;

/**
 * Stateless insets listener. Its result comes entirely from HomeActivity.padForInsets.
 */
public final class HomeInsetsPadding implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return HomeActivity.padForInsets(view, windowInsets);
    }
}
