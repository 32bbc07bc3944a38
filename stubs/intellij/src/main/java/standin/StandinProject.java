// Stand-in internals: an open project — a folder with its own services and message bus.
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectCloseListener;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;

import java.nio.file.Path;

final class StandinProject implements Project {

    private final Path folder;
    final ComponentHost services = new ComponentHost(this);
    private final MessageBus bus = Bus.create(null);

    StandinProject(Path folder) {
        this.folder = folder;
    }

    public <T> T getService(Class<T> serviceClass) {
        return services.getService(serviceClass);
    }

    /**
     * Gives the folder with the platform's own separators, backslashes on Windows, whereas
     * IntelliJ's getBasePath returns a system-independent path with forward slashes.
     */
    public String getBasePath() {
        return folder.toString();
    }

    public MessageBus getMessageBus() {
        return bus;
    }

    public String getName() {
        return folder.getFileName().toString();
    }

    public void save() {
        ProjectModelStore.save(this);
    }

    void close() {
        Ide.application().getMessageBus().syncPublisher(Topic.create("ProjectCloseListener", ProjectCloseListener.class)).projectClosing(this);
        save();
        Ide.dispose(services);
    }

    @Override
    public String toString() {
        return "Project " + getName();
    }
}
