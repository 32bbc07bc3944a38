// Stand-in implementation of com.intellij.ui.content.Content: a component with a tab name.
package standin;

import com.intellij.openapi.Disposable;
import com.intellij.ui.content.Content;

import javax.swing.JComponent;

public final class ContentImpl implements Content {
    private final JComponent component;
    private final String displayName;

    ContentImpl(JComponent component, String displayName) {
        this.component = component;
        this.displayName = displayName;
    }

    @Override
    public void setCloseable(boolean closeable) {
    }

    public JComponent getComponent() {
        return component;
    }

    /** The tab name; null or empty when the content has none. */
    public String getDisplayName() {
        return displayName;
    }

    /** Disposes the component if it is Disposable, as the IDE does when a content is removed. */
    void dispose() {
        if (component instanceof Disposable d) d.dispose();
    }
}
