// Stand-in for the IntelliJ Platform's CompileContext: scope and messages of a build.
package com.intellij.openapi.compiler;

public interface CompileContext {
    CompileScope getCompileScope();

    CompilerMessage[] getMessages(CompilerMessageCategory category);
}
