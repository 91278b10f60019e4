package com.miretro.iconpack;

/**
 * Captures a HomeActivity. Each run forwards it to one static HomeActivity method.
 */
public final class HomeActivity$$ExternalSyntheticLambda19 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda19(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$eRzpxY_IIj2QJbCEfRijm6eQqgM(this.f$0);
    }
}
