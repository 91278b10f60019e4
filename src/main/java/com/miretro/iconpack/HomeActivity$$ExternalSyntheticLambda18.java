package com.miretro.iconpack;

/**
 * Runnable with one captured activity, passed on to a static HomeActivity method.
 */
public final class HomeActivity$$ExternalSyntheticLambda18 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda18(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$eAH0PDhg6zs61J1kRvc36dV8VIc(this.f$0);
    }
}
