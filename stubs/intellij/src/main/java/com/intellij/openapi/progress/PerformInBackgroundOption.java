// Stand-in for the IntelliJ Platform's PerformInBackgroundOption.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {

    PerformInBackgroundOption ALWAYS_BACKGROUND = new PerformInBackgroundOption() {
    };
}
