// Stand-in for the IntelliJ Platform's Sdk: a named SDK of some type (implementation: standin.Jdks.Jdk).
package com.intellij.openapi.projectRoots;

public interface Sdk {
    String getName();

    SdkTypeId getSdkType();
}
