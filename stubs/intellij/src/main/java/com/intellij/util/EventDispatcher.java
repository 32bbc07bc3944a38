// Stand-in for com.intellij.util.EventDispatcher: a listener list with a proxy multicaster.
package com.intellij.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher<T extends EventListener> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T multicaster;

    private EventDispatcher(Class<T> type) {
        multicaster = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            for (T l : listeners) {
                try {
                    method.invoke(l, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        }));
    }

    public static <T extends EventListener> EventDispatcher<T> create(Class<T> listenerClass) {
        return new EventDispatcher<>(listenerClass);
    }

    public void addListener(T listener) {
        listeners.add(listener);
    }

    public T getMulticaster() {
        return multicaster;
    }
}
