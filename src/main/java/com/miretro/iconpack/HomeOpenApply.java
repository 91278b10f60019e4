/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openApply.
 */
package com.miretro.iconpack;

public final class HomeOpenApply implements Runnable {
    public final HomeActivity activity;

    public HomeOpenApply(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openApply(this.activity);
    }
}
