// Stand-in for the IntelliJ Platform's SdkTypeId: a kind of SDK.
package com.intellij.openapi.projectRoots;

import java.util.Comparator;

public interface SdkTypeId {
    Comparator<Sdk> versionComparator();
}
