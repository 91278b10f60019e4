/*
 * Keeps one HomeActivity and, each time run() is called, hands it to the static
 * HomeActivity.openRequest.
 */
package com.miretro.iconpack;

public final class HomeOpenRequest implements Runnable {
    public final HomeActivity activity;

    public HomeOpenRequest(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openRequest(this.activity);
    }
}
