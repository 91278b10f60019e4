/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openWallpapers.
 */
package com.miretro.iconpack;

public final class HomeOpenWallpapers implements Runnable {
    public final HomeActivity activity;

    public HomeOpenWallpapers(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openWallpapers(this.activity);
    }
}
