// Stand-in implementation of com.intellij.ui.content.ContentFactory (application service).
package standin;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import javax.swing.JComponent;

public final class ContentFactoryImpl implements ContentFactory {
    ContentFactoryImpl() {
    }

    @Override
    public Content createContent(JComponent component, String displayName, boolean isLockable) {
        // isLockable is ignored here, unlike the IntelliJ content factory, which keeps it on the
        // content.
        return new ContentImpl(component, displayName);
    }
}
