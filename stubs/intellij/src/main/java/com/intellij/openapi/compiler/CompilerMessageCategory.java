// Stand-in for the IntelliJ Platform's CompilerMessageCategory: the kind of a compiler message.
package com.intellij.openapi.compiler;

public enum CompilerMessageCategory {
    ERROR
}
