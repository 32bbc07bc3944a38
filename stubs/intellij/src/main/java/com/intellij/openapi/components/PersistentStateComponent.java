// Stand-in for the IntelliJ Platform's PersistentStateComponent: a component whose state the IDE saves.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {

    T getState();

    void loadState(T state);
}
