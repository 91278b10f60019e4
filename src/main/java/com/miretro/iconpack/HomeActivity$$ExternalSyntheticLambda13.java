package com.miretro.iconpack;

/**
 * Runnable bound to one activity, forwarding it to a static HomeActivity method.
 */
public final class HomeActivity$$ExternalSyntheticLambda13 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda13(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$TWTL1Emp9gbRpG3WyzkeuShMLO8(this.f$0);
    }
}
