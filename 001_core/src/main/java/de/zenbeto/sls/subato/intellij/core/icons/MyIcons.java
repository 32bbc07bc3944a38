/*
 * Holds the plugin's shared icon constants, each loaded by IconLoader from an SVG resource on the
 * classpath.
 */
package de.zenbeto.sls.subato.intellij.core.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Fields in an interface are implicitly public static final, so each icon is created once, when
 * the interface is first initialised, and then reused.
 */
public interface MyIcons {

  /**
   * Each path starts with a slash, so it resolves from the classpath root of MyIcons' class loader
   * rather than from this package.
   */
  Icon SubatoLogo500 = IconLoader.getIcon("/icons/logo_500.svg", MyIcons.class);
  Icon SubatoLogoTransparent = IconLoader.getIcon("/icons/logo_transparent.svg", MyIcons.class);
  Icon Course = IconLoader.getIcon("/icons/course.svg", MyIcons.class);
  Icon Exercise = IconLoader.getIcon("/icons/exercise.svg", MyIcons.class);
  Icon Solutions = IconLoader.getIcon("/icons/solutions.svg", MyIcons.class);
  Icon TaskContent = IconLoader.getIcon("/icons/taskcontent.svg", MyIcons.class);
  Icon TaskImport = IconLoader.getIcon("/icons/import.svg", MyIcons.class);
  Icon Task = IconLoader.getIcon("/icons/task.svg", MyIcons.class);
  Icon OpenInNewWindow = IconLoader.getIcon("/icons/openInNewWindow.svg", MyIcons.class);
  Icon TestPassed = IconLoader.getIcon("/icons/testPassed.svg", MyIcons.class);
  Icon TestFailed = IconLoader.getIcon("/icons/testFailed.svg", MyIcons.class);
  Icon TestPending = IconLoader.getIcon("/icons/testPending.svg", MyIcons.class);
  Icon Link = IconLoader.getIcon("/icons/link.svg", MyIcons.class);

}
