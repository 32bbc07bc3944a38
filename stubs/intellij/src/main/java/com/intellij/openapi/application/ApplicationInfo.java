// Stand-in for the IntelliJ Platform's ApplicationInfo: the version of the stand-in IDE.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

public abstract class ApplicationInfo {

    private static final ApplicationInfo INSTANCE = new ApplicationInfo() {
    };

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public BuildNumber getBuild() {
        return standin.Reflect.create(BuildNumber.class, "IC-243.0");
    }

    public String getFullVersion() {
        return "2024.3 (stand-in)";
    }

    public String getMajorVersion() {
        return "2024";
    }
}
