package com.miretro.iconpack;

import java.util.Iterator;

public final class Backports {
    public static boolean isFinite(double value) {
        // True only for finite values. Both infinities and NaN give false.
        return !Double.isInfinite(value) && !Double.isNaN(value);
    }

    public static String join(CharSequence delimiter, Iterable iterable) {
        // A null delimiter throws NullPointerException. An empty iterable yields "". The delimiter
        // goes only between elements, and every element must be a CharSequence.
        if (delimiter == null) {
            throw new NullPointerException("delimiter");
        }
        StringBuilder sb = new StringBuilder();
        Iterator it = iterable.iterator();
        if (it.hasNext()) {
            while (true) {
                sb.append((CharSequence) it.next());
                if (!it.hasNext()) {
                    break;
                }
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    public static boolean isFinite(float value) {
        return !Float.isInfinite(value) && !Float.isNaN(value);
    }
}
