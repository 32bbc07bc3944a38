// Stand-in for the IntelliJ Platform's UserDataHolder: objects that carry values under a Key.
package com.intellij.openapi.util;

public interface UserDataHolder {
    <T> T getUserData(Key<T> key);
}
