// Stand-in for com.intellij.util.ExceptionUtil: rethrows unchecked throwables.
package com.intellij.util;

public final class ExceptionUtil {
    private ExceptionUtil() {
    }

    /** Rethrows {@code t} if it is a RuntimeException or an Error; checked throwables are left to the caller. */
    public static void rethrowUnchecked(Throwable t) {
        if (t instanceof RuntimeException r) throw r;
        if (t instanceof Error e) throw e;
    }
}
