// Stand-in for the IntelliJ Platform's message bus Topic: a listener interface under a name.
package com.intellij.util.messages;

public final class Topic<L> {

    private final String name;
    private final Class<L> listenerClass;

    private Topic(String name, Class<L> listenerClass) {
        this.name = name;
        this.listenerClass = listenerClass;
    }

    public static <L> Topic<L> create(String name, Class<L> listenerClass) {
        return new Topic<>(name, listenerClass);
    }

    @Override
    public String toString() {
        return name;
    }
}
