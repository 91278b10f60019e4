/*
 * Keeps one HomeActivity and, each time run() is called, hands that same activity to the static
 * HomeActivity.openWallpapersTab.
 */
package com.miretro.iconpack;

public final class HomeOpenWallpapersTab implements Runnable {
    public final HomeActivity activity;

    public HomeOpenWallpapersTab(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openWallpapersTab(this.activity);
    }
}
