// Stand-in wiring: message-bus topics of the listener interfaces in this part of the stand-in that the inventory gives no public TOPIC for; plugin.xml <listeners> name them by interface class name.
package standin;

import com.intellij.execution.ExecutionListener;
import com.intellij.openapi.compiler.CompilationStatusListener;
import com.intellij.openapi.fileEditor.FileDocumentManagerListener;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.util.messages.Topic;

public final class ListenerTopics {
    /** Project bus. */
    public static final Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER =
            Topic.create("file editor manager", FileEditorManagerListener.class);
    /** Application bus. */
    public static final Topic<FileDocumentManagerListener> FILE_DOCUMENT_MANAGER =
            Topic.create("file document manager", FileDocumentManagerListener.class);
    /** Project bus. */
    public static final Topic<ExecutionListener> EXECUTION = Topic.create("execution", ExecutionListener.class);
    /** Project bus. */
    public static final Topic<CompilationStatusListener> COMPILATION_STATUS =
            Topic.create("compilation status", CompilationStatusListener.class);

    private ListenerTopics() {
    }
}
