package de.zenbeto.sls.subato.intellij.core;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.ExerciseService;
import de.zenbeto.sls.subato.intellij.core.api.service.GetExerciseOptions;
import de.zenbeto.sls.subato.intellij.core.taskimp.ImportRequest;
import de.zenbeto.sls.subato.intellij.core.taskimp.ImportTaskManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import standin.Ide;
import standin.Notifications;
import standin.servers.StandinServers;

/**
 * Test fixture: the stand-in servers on free loopback ports (the plugin pointed at them through
 * application.properties.override on the test classpath), the stand-in IDE with the plugin, and
 * helpers to drive its Swing dialogs as a user would.
 */
public final class Standin {

    public static StandinServers servers;

    private Standin() {
    }

    public static synchronized void start() {
        if (servers != null) return;
        servers = StandinServers.start(0, 0);
        try {
            Path override = Path.of(Standin.class.getResource("/").toURI()).resolve("application.properties.override");
            Files.writeString(override, String.join("\n",
                "subato.apiUrl=http://127.0.0.1:" + servers.getSubatoPort() + "/api",
                "subato.frontendUrl=http://127.0.0.1:" + servers.getSubatoPort(),
                "keycloak.url=http://127.0.0.1:" + servers.getSignInPort(),
                "fides.backendUrl=http://127.0.0.1:" + servers.getResearchPort(),
                "fides.timeServerPort=" + servers.getNtpPort(),
                "fides.upload.errorInterval=1", ""));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        ApplicationManager.getApplication();
    }

    private static int[] ports;

    /** Stops the stand-in servers; returns their ports (sign-in, Subato, research, NTP). */
    public static int[] stopServers() {
        ports = new int[]{servers.getSignInPort(), servers.getSubatoPort(), servers.getResearchPort(), servers.getNtpPort()};
        servers.stop();
        return ports;
    }

    /** Starts the stand-in servers again on the ports they had when stopped. */
    public static void restartServers() {
        servers = StandinServers.start(ports[0], ports[1], ports[2], ports[3]);
    }

    /** Closes every open project, so no tool window reacts to what a test does. */
    public static void closeProjects() {
        start();
        for (Project project : Ide.openProjects()) Ide.closeProject(project);
        Ide.awaitIdle();
    }

    /** A new Subato project, made by File > New Project's wizard with its defaults, opened and idle. */
    public static Project subatoProject() {
        start();
        try {
            Project project = Ide.newProject(Files.createTempDirectory("subato").resolve("kurs"));
            Ide.awaitIdle();
            return project;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Imports tasks as the import window does (ImportTaskManager with the exercise service's data) and waits. */
    public static void importTasks(Project project, long exerciseId, long... taskIds) {
        AuthContext ctx = AuthGuard.getInstance().refreshAuthenticationIfRequired();
        Exercise exercise = ExerciseService.getInstance().getExercise(exerciseId, new GetExerciseOptions().includeTaskInstances(true), ctx);
        List<ImportRequest> requests = new ArrayList<>();
        for (long taskId : taskIds)
            requests.add(new ImportRequest().setExercise(exercise).setTaskInstance(exercise.getTaskInstanceForTask(taskId)));
        Ide.onEdt(() -> {
            ImportTaskManager.getInstance().importTask(project, requests);
            return null;
        });
        Ide.awaitIdle();
    }

    public static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            T value = Ide.onEdt(condition);
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            sleep(25);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Waits for a visible modal dialog (the newest when there are several). */
    public static JDialog awaitDialog() {
        return await(() -> {
            JDialog newest = null;
            for (Window w : Window.getWindows())
                if (w instanceof JDialog d && d.isShowing()) newest = d;
            return newest;
        });
    }

    public static void awaitNoDialog() {
        await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog d && d.isShowing()) return false;
            return true;
        });
    }

    public static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> filter) {
        List<T> result = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && filter.test(type.cast(c))) result.add(type.cast(c));
            if (c instanceof Container inner) result.addAll(find(inner, type, filter));
        }
        return result;
    }

    public static void click(Container root, String text) {
        AbstractButton button = Ide.onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())).get(0));
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Shows the component in a frame of its own, as a tool window stands open beside the editor. */
    public static JFrame showInFrame(JComponent component) {
        return Ide.onEdt(() -> {
            JFrame frame = new JFrame();
            frame.add(component);
            frame.setSize(400, 300);
            frame.setVisible(true);
            return frame;
        });
    }

    /** Runs on the EDT without waiting, as a menu click does. */
    public static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    public static Notifications.Shown awaitNotification(String title) {
        return await(() -> Notifications.shown.stream().filter(n -> n.title().equals(title) || n.content().equals(title))
            .reduce((a, b) -> b).orElse(null));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
