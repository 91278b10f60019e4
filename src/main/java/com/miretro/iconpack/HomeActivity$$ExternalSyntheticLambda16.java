package com.miretro.iconpack;

/**
 * Runnable holding one activity and delegating to a static HomeActivity entry point.
 */
public final class HomeActivity$$ExternalSyntheticLambda16 implements Runnable {
    public final HomeActivity f$0;

    public HomeActivity$$ExternalSyntheticLambda16(HomeActivity homeActivity) {
        this.f$0 = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity.$r8$lambda$XTbcbMhfyGTS87OqiJndOR4JaTw(this.f$0);
    }
}
