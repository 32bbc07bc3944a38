// Stand-in for the IntelliJ Platform's ExecutionListener: told when a run starts and ends (project bus topic standin.ListenerTopics.EXECUTION).
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;

import java.util.EventListener;

public interface ExecutionListener extends EventListener {
    default void processStarted(String executorId, ExecutionEnvironment env, ProcessHandler handler) {
    }

    default void processTerminated(String executorId, ExecutionEnvironment env, ProcessHandler handler, int exitCode) {
    }
}
