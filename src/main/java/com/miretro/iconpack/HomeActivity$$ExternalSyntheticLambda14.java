package com.miretro.iconpack;

/**
 * Keeps a strong reference to the activity for the static call in run.
 */
public final class HomeActivity$$ExternalSyntheticLambda14 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda14(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$Zdcp3krrs59NYDJgbNiZOcScBUE(this.f$0);
    }
}
