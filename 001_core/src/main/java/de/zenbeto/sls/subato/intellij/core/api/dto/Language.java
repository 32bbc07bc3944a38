/*
 * Programming language entry with an id, a display name and a task count.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Language (
  String id,
  String name,
  int taskCount
) { }
