package de.zenbeto.sls.subato.intellij.core.fides.event.model;

/**
 * Opens a session; projectId is the id kept in the Subato project's root module state.
 */
public class SessionStartEvent extends Event {

  private String projectId;

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  @Override
  public String toString(boolean compact) {
    return "SessionStartEvent{" +
           "projectId=" + projectId +
           '}' + " extends " + super.toString(compact);
  }
}
