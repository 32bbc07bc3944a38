package de.zenbeto.sls.subato.intellij.core.common.util;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

public class ThreadingUtil {

    /**
     * Runs the supplier on the Swing event dispatch thread and waits for its result; on the EDT
     * itself it runs directly. Unchecked exceptions from the supplier reach the caller unchanged.
     */
    public static <T> T runSynchronouslyOnEDT(Supplier<T> supplier) {
        if (SwingUtilities.isEventDispatchThread()) {
            return supplier.get();
        }
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> result.set(supplier.get()));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtimeException)
                throw runtimeException;
            if (e.getCause() instanceof Error error)
                throw error;
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
        return result.get();
    }

}
