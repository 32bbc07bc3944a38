/*
 * Derives a qualified name, package and simple name from a slash-separated .java path by pure text
 * replacement.
 */
package de.zenbeto.sls.subato.intellij.core.common.util;

public class JavaHelper {

    public static String getFqcn(String path) {
        // Removes every ".java" occurrence, not only a suffix. For example, "a/b/C.java" becomes
        // "a.b.C".
        return path.replace(".java", "").replace("/", ".");
    }

    public static String getPackage(String path) {
        String fqcn = getFqcn(path);
        int idx = fqcn.lastIndexOf('.');
        // With no dot the class is in the default package, reported as an empty string.
        return idx != -1 ? fqcn.substring(0, idx) : "";
    }

    public static String getSimpleName(String path) {
        String fqcn = getFqcn(path);
        int idx = fqcn.lastIndexOf('.');
        // With no dot, idx is -1, so substring(0) returns the whole name.
        return fqcn.substring(idx + 1);
    }

}
