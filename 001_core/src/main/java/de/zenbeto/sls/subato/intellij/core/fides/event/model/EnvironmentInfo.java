/*
 * Holds the IDE build string and full version that EventFactory copies from ApplicationInfo into
 * every event; toString wraps both values in single quotes.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

public class EnvironmentInfo {

  private String build;
  private String version;

  public String getBuild() {
    return build;
  }

  public String getVersion() {
    return version;
  }

  public void setBuild(String build) {
    this.build = build;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return "EnvironmentInfo{" +
           "build='" + build + '\'' +
           ", version='" + version + '\'' +
           '}';
  }
}
