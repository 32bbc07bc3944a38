// Stand-in for the IntelliJ Platform's SourceFolder: a source root inside a content entry.
package com.intellij.openapi.roots;

public interface SourceFolder {
}
