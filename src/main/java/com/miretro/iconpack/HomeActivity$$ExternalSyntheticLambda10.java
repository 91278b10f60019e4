package com.miretro.iconpack;

/**
 * Runnable keeping the activity referenced and forwarding to one static HomeActivity method.
 */
public final class HomeActivity$$ExternalSyntheticLambda10 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda10(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$36qJeYA5q5lzBrWxep5LXerSAZA(this.f$0);
    }
}
