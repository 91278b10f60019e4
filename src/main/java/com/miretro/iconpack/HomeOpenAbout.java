/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openAbout.
 */
package com.miretro.iconpack;

public final class HomeOpenAbout implements Runnable {
    public final HomeActivity activity;

    public HomeOpenAbout(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openAbout(this.activity);
    }
}
