/*
 * Reference to a task file with its path, kind and visibility flag; the JSON key public is also
 * accepted for pub, since public is a Java keyword.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record FileRef(
    String path,
    FileType type,
    @JsonAlias("public")
    boolean pub
) {}
