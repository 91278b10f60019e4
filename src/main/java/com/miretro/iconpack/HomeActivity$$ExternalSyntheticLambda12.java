package com.miretro.iconpack;

/**
 * Captures one activity and hands it to a static HomeActivity entry.
 */
public final class HomeActivity$$ExternalSyntheticLambda12 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda12(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$zdrA0r2nywC0yvyug30So4Vpsdo(this.f$0);
    }
}
