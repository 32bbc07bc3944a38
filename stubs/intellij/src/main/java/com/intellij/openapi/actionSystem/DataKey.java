// Stand-in for the IntelliJ Platform's DataKey: a named entry of a data context.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {

    private final String name;

    DataKey(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T getData(DataContext context) {
        return (T) standin.Data.lookup(context, name);
    }
}
