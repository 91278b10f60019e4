/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openIcons.
 */
package com.miretro.iconpack;

public final class HomeOpenIcons implements Runnable {
    public final HomeActivity activity;

    public HomeOpenIcons(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openIcons(this.activity);
    }
}
