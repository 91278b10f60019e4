package com.miretro.iconpack;

/**
 * Forwards its captured activity to a static HomeActivity method each time it runs.
 */
public final class HomeActivity$$ExternalSyntheticLambda17 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda17(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$9GFThOgP9BrQcf4l2nlWxMqi93Q(this.f$0);
    }
}
