package com.miretro.iconpack;

import android.view.View;
import android.view.WindowInsets;

/**
 * Stateless insets listener. Its result comes entirely from HomeActivity._lambda$onCreate$0.
 */
public final class HomeActivity$$ExternalSyntheticLambda9 implements View.OnApplyWindowInsetsListener {
    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return HomeActivity._lambda$onCreate$0(view, windowInsets);
    }
}
