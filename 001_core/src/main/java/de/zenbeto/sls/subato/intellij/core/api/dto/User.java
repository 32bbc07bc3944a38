/*
 * User account data with login name, name parts, a combined name and a mail address.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record User (
  long id,
  String loginName,
  String firstName,
  String lastName,
  String name,
  String mail
) { }
