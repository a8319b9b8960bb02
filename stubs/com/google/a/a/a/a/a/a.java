/*
 * Stand-in for the desugar runtime's ThrowableExtension under its shrunk name, as the project calls it.
 */
package com.google.a.a.a.a.a;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public final class a {
    public static void a(Throwable throwable) {
        ThrowableExtension.printStackTrace(throwable);
    }
}
