/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openIconsTab.
 */
package com.miretro.iconpack;

public final class HomeOpenIconsTab implements Runnable {
    public final HomeActivity activity;

    public HomeOpenIconsTab(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openIconsTab(this.activity);
    }
}
