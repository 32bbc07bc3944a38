// Stand-in internals: the registered editor notification providers and the "update notifications" hook for the launcher.
package standin;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;
import javax.swing.JComponent;

/**
 * The plugin.xml reader fills {@link #PROVIDERS}. The launcher builds an editor tab's banners with
 * {@link #collect} and listens with {@link #addListener} to rebuild them when
 * {@code EditorNotifications.updateNotifications(file)} is called.
 */
public final class EditorNotificationHooks {
    public static final List<EditorNotificationProvider> PROVIDERS = new CopyOnWriteArrayList<>();
    private static final List<BiConsumer<Project, VirtualFile>> LISTENERS = new CopyOnWriteArrayList<>();

    private EditorNotificationHooks() {
    }

    /** The banners the providers give for the file in this editor (a failing provider is skipped). */
    public static List<JComponent> collect(Project project, VirtualFile file, FileEditor editor) {
        List<JComponent> banners = new ArrayList<>();
        for (EditorNotificationProvider provider : PROVIDERS) {
            try {
                Function<? super FileEditor, ? extends JComponent> f = provider.collectNotificationData(project, file);
                JComponent banner = f == null ? null : f.apply(editor);
                if (banner != null) banners.add(banner);
            } catch (RuntimeException e) {
                System.err.println("[editor notifications] " + provider.getClass().getName() + " failed: " + e);
            }
        }
        return banners;
    }

    /** {@code listener} is called with (project, file) whenever that file's banners should be re-collected. */
    public static void addListener(BiConsumer<Project, VirtualFile> listener) {
        LISTENERS.add(listener);
    }

    public static void fireUpdate(Project project, VirtualFile file) {
        for (var l : LISTENERS) l.accept(project, file);
    }
}
