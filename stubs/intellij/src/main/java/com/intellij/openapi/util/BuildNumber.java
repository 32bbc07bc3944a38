// Stand-in for the IntelliJ Platform's BuildNumber: a build string.
package com.intellij.openapi.util;

public final class BuildNumber {

    private final String text;

    BuildNumber(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
