// Stand-in for the IntelliJ Platform's CompilationStatusListener: told when a build ends (project bus topic standin.ListenerTopics.COMPILATION_STATUS).
package com.intellij.openapi.compiler;

import java.util.EventListener;

public interface CompilationStatusListener extends EventListener {
    default void compilationFinished(boolean aborted, int errors, int warnings, CompileContext compileContext) {
    }
}
