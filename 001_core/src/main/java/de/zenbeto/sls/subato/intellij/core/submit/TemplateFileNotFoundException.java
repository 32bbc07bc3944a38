package de.zenbeto.sls.subato.intellij.core.submit;

public class TemplateFileNotFoundException extends RuntimeException {

  /**
   * The path as stored in the task state, not the resolved file; it is shown to the user as the
   * expected location.
   */
  private String expectedFilePath;

  public TemplateFileNotFoundException(String expectedFilePath) {
    this.expectedFilePath = expectedFilePath;
  }

  public String getExpectedFilePath() {
    return expectedFilePath;
  }

}
