// Stand-in for com.intellij.openapi.util.NlsContexts: localisation-context annotations.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsContexts {
    private NlsContexts() {
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface Label {
    }
}
