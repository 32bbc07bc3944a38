// Stand-in for the IntelliJ Platform's ProgressIndicator.
package com.intellij.openapi.progress;

public interface ProgressIndicator {

    void setFraction(double fraction);

    void setIndeterminate(boolean indeterminate);
}
