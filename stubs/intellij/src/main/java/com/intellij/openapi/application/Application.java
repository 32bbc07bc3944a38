// Stand-in for the IntelliJ Platform's Application: services, message bus, threading of the stand-in IDE.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;

import java.util.concurrent.Future;

public interface Application {

    <T> T getService(Class<T> serviceClass);

    <T> T runReadAction(Computable<T> computation);

    <T> T runWriteAction(Computable<T> computation);

    void runWriteAction(Runnable action);

    Future<?> executeOnPooledThread(Runnable action);

    MessageBus getMessageBus();

    void invokeLater(Runnable runnable);
}
