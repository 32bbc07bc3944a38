// Stand-in for com.intellij.util.Consumer: a callback taking one value.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
    void consume(T t);
}
