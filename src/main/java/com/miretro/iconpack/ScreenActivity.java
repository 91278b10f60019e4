package com.miretro.iconpack;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.ui.PackTheme;
import com.miretro.iconpack.ui.ScreenKit;
import com.miretro.iconpack.ui.ThemedPanel;
import com.miretro.iconpack.ui.UiStyle;

/**
 * Base for secondary screens. Subclasses call super.onCreate, then shell, then scrolling, in that
 * order, because scrolling adds to the host that shell creates.
 */
public abstract class ScreenActivity extends Activity {
    protected PackTheme theme;
    protected PackRepository repository;
    protected ScreenKit ui;
    protected LinearLayout host;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // theme must exist before ScreenKit takes it and before the bar colours below read from
        // it.
        theme = new PackTheme(this);
        repository = new PackRepository(this);
        ui = new ScreenKit(this, theme);
        getWindow().setStatusBarColor(theme.color("background"));
        getWindow().setNavigationBarColor(theme.color("background"));
    }

    /**
     * A missing extra (null) or an unknown name makes valueOf throw. In both cases the caller's
     * fallback is returned.
     */
    protected Destination destination(Destination fallback) {
        try {
            return Destination.valueOf(getIntent().getStringExtra("destination"));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    protected void feedback(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Call this only after shell. Before that host is null and addView throws.
     */
    protected LinearLayout scrolling() {
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        // Content is not clipped at the padding, so it can scroll through the padded area.
        scroll.setClipToPadding(false);
        LinearLayout body = ui.column();
        scroll.addView(body, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return body;
    }

    protected void shell(String title, String eyebrow) {
        LinearLayout root = ui.column();
        root.setTag("screen_root");
        root.setBackground(new ThemedPanel(
                theme, getResources().getDisplayMetrics().density, false, true));
        // Edge-to-edge only from API 30. Below that, the window keeps the system's default fitting
        // and no insets listener is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            root.setOnApplyWindowInsetsListener((view, insets) -> {
                Insets in = insets.getInsets(
                        WindowInsets.Type.systemBars()
                                | WindowInsets.Type.displayCutout()
                                | WindowInsets.Type.ime());
                // Padding by system bars, cutout and keyboard keeps the toolbar and content out
                // from under them. The insets are returned unconsumed.
                view.setPadding(in.left, in.top, in.right, in.bottom);
                return insets;
            });
        }
        LinearLayout toolbar = ui.row();
        toolbar.setPadding(ui.dp(8), ui.dp(10), ui.dp(20), ui.dp(14));
        TextView back = ui.text("‹", 32f, false);
        back.setGravity(Gravity.CENTER);
        back.setTag("screen_back");
        ui.clickable(back, "Back", this::finish);
        toolbar.addView(back, new LinearLayout.LayoutParams(ui.dp(48), ui.dp(52)));
        LinearLayout text = ui.column();
        ui.add(text, ui.eyebrow(eyebrow), 0);
        ui.add(text, UiStyle.text(
                this, theme, title, UiStyle.Role.PAGE), 3);
        toolbar.addView(text, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(toolbar);
        host = ui.column();
        host.setPadding(ui.dp(18), ui.dp(6), ui.dp(18), ui.dp(12));
        // Height 0 with weight 1 lets host take all the space left below the toolbar.
        root.addView(host, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
