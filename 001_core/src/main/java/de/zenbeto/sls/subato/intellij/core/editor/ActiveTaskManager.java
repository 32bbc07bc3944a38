/*
 * Project-level service that holds the Subato task context of the selected editor and publishes
 * changes on the ActiveTaskListener topic. setCurrentTaskContext filters each call through
 * hasTaskChanged, so subscribers hear only when a context appears, disappears, or points at a
 * different exercise or task.
 */
package de.zenbeto.sls.subato.intellij.core.editor;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBus;

import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetState;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class ActiveTaskManager {

  @NotNull
  private final Project project;

  private SubatoTaskContext currentTaskContext;

  public ActiveTaskManager(@NotNull Project project) {
    this.project = project;
  }

  public SubatoTaskContext getCurrentTaskContext() {
    return currentTaskContext;
  }

  /**
   * When the ids match, the call is dropped entirely, so a new context object with the same
   * exercise and task id does not replace the stored one.
   */
  public void setCurrentTaskContext(SubatoTaskContext currentTaskContext) {
    if (!hasTaskChanged(currentTaskContext)) {
      return;
    }
    this.currentTaskContext = currentTaskContext;
    notifyTaskChanged(currentTaskContext);
  }

  private boolean hasTaskChanged(SubatoTaskContext newTaskContext) {
    // skip if no task context is present
    if (currentTaskContext == null && newTaskContext == null) {
      return false;
    }

    // Exactly one side being null counts as a change; past this point both contexts are non-null.
    if ((currentTaskContext == null && newTaskContext != null)
        || (currentTaskContext != null && newTaskContext == null)) {
      return true;
    }

    // Only the exercise id and task id are compared, so differences in other facet state fields
    // never trigger a notification.
    SubatoTaskFacetState state = currentTaskContext.getState();
    SubatoTaskFacetState newState = newTaskContext.getState();
    boolean areEqual = Objects.equals(state.getExerciseId(), newState.getExerciseId()) &&
        Objects.equals(state.getTaskId(), newState.getTaskId());
    return !areEqual;
  }

  private void notifyTaskChanged(SubatoTaskContext taskContext) {
    MessageBus messageBus = project.getMessageBus();

    ActiveTaskListener publisher =
        messageBus.syncPublisher(ActiveTaskListener.TOPIC);
    publisher.taskChanged(taskContext);
    currentTaskContext = taskContext;
  }
}
