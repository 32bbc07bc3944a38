// Stand-in for the IntelliJ Platform's JavaSdkType: marks Java SDK types.
package com.intellij.openapi.projectRoots;

public interface JavaSdkType {
    boolean isDependent();
}
