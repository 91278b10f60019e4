/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openUpdates.
 */
package com.miretro.iconpack;

public final class HomeOpenUpdates implements Runnable {
    public final HomeActivity activity;

    public HomeOpenUpdates(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openUpdates(this.activity);
    }
}
