// Stand-in for the IntelliJ Platform's PathManager: the stand-in IDE's options folder.
package com.intellij.openapi.application;

public final class PathManager {

    public static String getOptionsPath() {
        return standin.Ide.configDir().resolve("options").toString();
    }
}
