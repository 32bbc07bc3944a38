package de.zenbeto.sls.subato.intellij.core.submit;

public class TemplateFileNotFoundException extends RuntimeException {

  /**
   * The template path as stored in the task state, or the source folder that could not be listed;
   * it is shown to the user as the expected location.
   */
  private String expectedFilePath;

  public TemplateFileNotFoundException(String expectedFilePath) {
    this.expectedFilePath = expectedFilePath;
  }

  public String getExpectedFilePath() {
    return expectedFilePath;
  }

}
