// Stand-in internals: the IDE's application — its services, message bus, threads, open projects and
// configuration folder (-Dstandin.config, default ~/.subato-standin-ide).
package standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public final class Ide {

    private static App app;
    private static JFrame frame;
    private static final List<StandinProject> projects = new CopyOnWriteArrayList<>();
    private static final AtomicInteger busy = new AtomicInteger();

    private Ide() {
    }

    public static synchronized Application application() {
        if (app == null) {
            app = new App();
            Window.registerIdeActions();
            PluginXml.loadApplication();
        }
        return app;
    }

    public static Path configDir() {
        return Path.of(System.getProperty("standin.config", System.getProperty("user.home") + "/.subato-standin-ide"));
    }

    public static JFrame frame() {
        return frame;
    }

    static void setFrame(JFrame f) {
        frame = f;
    }

    public static List<Project> openProjects() {
        return new ArrayList<>(projects);
    }

    /** Opens a project folder: restores its model, registers the plugin's project parts, runs its startup activities. */
    public static Project openProject(Path folder) {
        Project project = createProject(folder);
        startProject(project);
        return project;
    }

    private static Project createProject(Path folder) {
        application();
        for (Project open : openProjects()) closeProject(open);
        StandinProject project = new StandinProject(folder.toAbsolutePath().normalize());
        projects.add(project);
        PluginXml.loadProject(project);
        return project;
    }

    private static void startProject(Project project) {
        PluginXml.startProject(project);
        Window.projectOpened(project);
    }

    /** File > New Project: the registered module builder's wizard creates and opens a project. */
    static void newProject() {
        Project project = NewProjectWizardRunner.run(frame, PluginXml.moduleBuilder(), Ide::createProject);
        if (project != null) startProject(project);
    }

    /** The same without the dialog: the wizard's defaults for a project in {@code folder}. */
    public static Project newProject(Path folder) {
        Project project = NewProjectWizardRunner.create(PluginXml.moduleBuilder(), folder, Ide::createProject);
        startProject(project);
        return project;
    }

    /** Closes a project: listeners hear projectClosing, its state is saved and its services disposed. */
    public static void closeProject(Project project) {
        ((StandinProject) project).close();
        projects.remove(project);
        Window.projectClosed(project);
    }

    public static void runTask(Task task) {
        String title = Reflect.get(task, "title");
        busy.incrementAndGet();
        Window.status(title + " ...");
        app.pool.submit(() -> {
            try {
                task.run(new ProgressIndicator() {
                    public void setFraction(double fraction) {
                        Window.status(title + " " + Math.round(fraction * 100) + "%");
                    }

                    public void setIndeterminate(boolean indeterminate) {
                    }
                });
            } catch (Throwable t) {
                System.err.println("[ERROR] task " + title + " failed");
                t.printStackTrace();
            } finally {
                Window.status("");
                busy.decrementAndGet();
            }
        });
    }

    /** Runs on the event dispatch thread and waits for the result. */
    public static <T> T onEdt(Supplier<T> supplier) {
        if (SwingUtilities.isEventDispatchThread()) return supplier.get();
        Object[] result = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> result[0] = supplier.get());
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /** Waits until no background task or pooled job is running and the event queue is drained. */
    public static void awaitIdle() {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            onEdt(() -> null);
            if (busy.get() == 0) {
                onEdt(() -> null);
                if (busy.get() == 0) return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new IllegalStateException("stand-in IDE not idle after 30 s");
    }

    static final class App implements Application {
        final ComponentHost services = new ComponentHost(this);
        final MessageBus bus = Bus.create(() -> {
            List<MessageBus> buses = new ArrayList<>();
            for (StandinProject p : projects) buses.add(p.getMessageBus());
            return buses;
        });
        final ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-pool");
            t.setDaemon(true);
            return t;
        });

        public <T> T getService(Class<T> serviceClass) {
            return services.getService(serviceClass);
        }

        /**
         * Runs the computation directly on the calling thread with no read lock, whereas IntelliJ
         * holds the read lock for the computation's duration.
         */
        public <T> T runReadAction(Computable<T> computation) {
            return computation.compute();
        }

        /**
         * Only serializes write actions on this App's monitor, so read actions keep running
         * alongside them; IntelliJ takes a write lock that excludes all read actions.
         */
        public synchronized <T> T runWriteAction(Computable<T> computation) {
            return computation.compute();
        }

        public synchronized void runWriteAction(Runnable action) {
            action.run();
        }

        public Future<?> executeOnPooledThread(Runnable action) {
            busy.incrementAndGet();
            return pool.submit(() -> {
                try {
                    action.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    busy.decrementAndGet();
                }
            });
        }

        public MessageBus getMessageBus() {
            return bus;
        }

        public void invokeLater(Runnable runnable) {
            SwingUtilities.invokeLater(runnable);
        }
    }

    private static final java.util.Map<Disposable, List<Runnable>> onDispose = new java.util.IdentityHashMap<>();

    /** Runs {@code action} when the stand-in disposes {@code parent} (a service of a closing project). */
    static synchronized void whenDisposed(Disposable parent, Runnable action) {
        if (parent != null) onDispose.computeIfAbsent(parent, p -> new ArrayList<>()).add(action);
    }

    static void dispose(ComponentHost host) {
        for (Object service : host.instances()) {
            if (!(service instanceof Disposable d)) continue;
            d.dispose();
            List<Runnable> actions;
            synchronized (Ide.class) {
                actions = onDispose.remove(d);
            }
            if (actions != null) actions.forEach(Runnable::run);
        }
    }

    static void shutdown() {
        for (StandinProject p : new ArrayList<>(projects)) closeProject(p);
        if (app != null) app.pool.shutdown();
        try {
            if (app != null) app.pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }
}
