/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openWidgets.
 */
package com.miretro.iconpack;

public final class HomeOpenWidgets implements Runnable {
    public final HomeActivity activity;

    public HomeOpenWidgets(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openWidgets(this.activity);
    }
}
