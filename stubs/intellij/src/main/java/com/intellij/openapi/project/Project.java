// Stand-in for the IntelliJ Platform's Project.
package com.intellij.openapi.project;

import com.intellij.util.messages.MessageBus;

public interface Project {

    <T> T getService(Class<T> serviceClass);

    String getBasePath();

    MessageBus getMessageBus();

    String getName();

    void save();
}
