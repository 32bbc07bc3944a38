/*
 * Unchecked exception LoginController reports as missing consent to data collection.
 */
package de.zenbeto.sls.subato.intellij.core.login;

public class NoConsentException extends RuntimeException {}
