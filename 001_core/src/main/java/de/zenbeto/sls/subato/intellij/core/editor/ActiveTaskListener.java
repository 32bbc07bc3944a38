/*
 * Declares the project message bus topic on which changes of the current task context are
 * broadcast to listeners.
 */
package de.zenbeto.sls.subato.intellij.core.editor;

import com.intellij.util.messages.Topic;

import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

public interface ActiveTaskListener {
  Topic<ActiveTaskListener> TOPIC = Topic.create("ActiveTaskTopic",
      ActiveTaskListener.class);

  void taskChanged(SubatoTaskContext taskContext);
}
