// Stand-in for the IntelliJ Platform's CompileScope: what a build compiles.
package com.intellij.openapi.compiler;

public interface CompileScope {
}
