package com.miretro.iconpack;

/**
 * Runnable that forwards to one static HomeActivity entry, keeping the activity referenced.
 */
public final class HomeActivity$$ExternalSyntheticLambda8 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda8(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$5_90AEU1uDv_JtjLoD9Bqi7JbGw(this.f$0);
    }
}
