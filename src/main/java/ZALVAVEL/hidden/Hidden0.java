package ZALVAVEL.hidden;

import java.lang.invoke.LambdaForm$Hidden;

import jdk.internal.vm.annotation.Hidden;

public class Hidden0 {

    /**
     * Implemented natively; both annotations keep its frame out of stack traces.
     */
    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_0_350(Class<?> clz);
}
