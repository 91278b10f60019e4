package com.miretro.iconpack;

/**
 * Captures one HomeActivity. run only forwards it to a static method.
 */
public final class HomeActivity$$ExternalSyntheticLambda15 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda15(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$lxv8v9bdiGQuHYXgmRH_rLIUfIg(this.f$0);
    }
}
