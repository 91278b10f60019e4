package com.miretro.iconpack;

/**
 * Holds the activity until dropped. run passes it to a static HomeActivity method.
 */
public final class HomeActivity$$ExternalSyntheticLambda11 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda11(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$qnbg6uiC7UCTVGALCyxCyIiBluA(this.f$0);
    }
}
