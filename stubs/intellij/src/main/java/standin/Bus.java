// Stand-in internals of the message bus: topics are told apart by their listener interface, as
// plugin.xml names them; a bus delivers to its own connections and, for the application bus, to the
// open projects' buses too.
package standin;

import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class Bus {

    private Bus() {
    }

    /** A new bus; {@code children} gives the buses an application-level publication reaches too. */
    public static MessageBus create(Supplier<List<MessageBus>> children) {
        return new Impl(children);
    }

    /** Subscribes a listener by its topic's listener interface (plugin.xml listeners). */
    public static void subscribe(MessageBus bus, Class<?> listenerClass, Object listener) {
        ((Impl) bus).add(listenerClass, listener, null);
    }

    private static final class Impl implements MessageBus {
        private final Supplier<List<MessageBus>> children;
        private final List<Object[]> handlers = new CopyOnWriteArrayList<>();

        Impl(Supplier<List<MessageBus>> children) {
            this.children = children;
        }

        void add(Class<?> type, Object handler, Object connection) {
            handlers.add(new Object[]{type, handler, connection});
        }

        List<Object> handlersOf(Class<?> type) {
            List<Object> result = new ArrayList<>();
            for (Object[] h : handlers)
                if (h[0] == type) result.add(h[1]);
            // Every publication also reaches the child buses here, whatever the topic's broadcast
            // direction, unlike IntelliJ, where a topic with direction NONE stays on its own bus.
            if (children != null)
                for (MessageBus child : children.get())
                    result.addAll(((Impl) child).handlersOf(type));
            return result;
        }

        @Override
        public <L> L syncPublisher(Topic<L> topic) {
            // Subscribers are matched by listener interface rather than by Topic object, so two
            // topics with the same listener class share subscribers here, unlike IntelliJ.
            Class<L> type = Reflect.get(topic, "listenerClass");
            Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
                if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                for (Object handler : handlersOf(type)) {
                    try {
                        method.invoke(handler, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
                return null;
            });
            return type.cast(proxy);
        }

        @Override
        public MessageBusConnection connect() {
            Object key = new Object();
            return new MessageBusConnection() {
                @Override
                public <L> void subscribe(Topic<L> topic, L handler) {
                    add(Reflect.get(topic, "listenerClass"), handler, key);
                }

                @Override
                public void disconnect() {
                    handlers.removeIf(h -> h[2] == key);
                }
            };
        }

        @Override
        public MessageBusConnection connect(Disposable parentDisposable) {
            MessageBusConnection connection = connect();
            Ide.whenDisposed(parentDisposable, connection::disconnect);
            return connection;
        }
    }
}
