/*
 * Record tying a file to its Java simple name and package.
 */
package de.zenbeto.sls.subato.intellij.core.common.util;

import com.google.common.base.Strings;

import java.io.File;

public record JavaFile(File file, String simpleName, String pckg) {

    public String fqcn() {
        // A null or empty package yields just the simple name; otherwise "a.b" and "C" give
        // "a.b.C".
        return Strings.isNullOrEmpty(pckg) ? simpleName : "%s.%s".formatted(pckg, simpleName);
    }

}
