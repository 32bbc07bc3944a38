/*
 * Pairs a file with its class name, package and type; fqcn gives a.b.Foo, or just Foo when the
 * package is null or empty.
 */
package de.zenbeto.sls.subato.intellij.core.common.util;

import com.google.common.base.Strings;

import de.zenbeto.sls.subato.intellij.core.editor.SubatoFileType;

import java.io.File;

public record JavaFile(
    File file,
    String simpleName,
    String pckg,
    SubatoFileType fileType
) {
  public String fqcn() {
    return Strings.isNullOrEmpty(pckg) ? simpleName : "%s.%s".formatted(pckg, simpleName);
  }
}
