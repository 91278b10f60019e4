/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openWatchFaces.
 */
package com.miretro.iconpack;

public final class HomeOpenWatchFaces implements Runnable {
    public final HomeActivity activity;

    public HomeOpenWatchFaces(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openWatchFaces(this.activity);
    }
}
