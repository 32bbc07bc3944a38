// Stand-in for the IntelliJ Platform's CompilerMessage: one message of a build.
package com.intellij.openapi.compiler;

public interface CompilerMessage {
}
