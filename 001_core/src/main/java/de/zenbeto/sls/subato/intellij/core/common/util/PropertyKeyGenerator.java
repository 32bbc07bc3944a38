/*
 * Builds namespaced property keys by joining the fixed prefix and the key with a dot, so "x"
 * becomes "subato.intellij.core.x".
 */
package de.zenbeto.sls.subato.intellij.core.common.util;

public class PropertyKeyGenerator {

    private final static String prefix = "subato.intellij.core";

    public static String prefix(String key) {
        return "%s.%s".formatted(PropertyKeyGenerator.prefix, key);
    }

}
