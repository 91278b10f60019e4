/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openIconPacks.
 */
package com.miretro.iconpack;

public final class HomeOpenIconPacks implements Runnable {
    public final HomeActivity activity;

    public HomeOpenIconPacks(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openIconPacks(this.activity);
    }
}
