/*
 * Unchecked wrapper carrying only the cause of a communication failure.
 */
package de.zenbeto.sls.subato.intellij.core.fides;

public class FidesCommunicationException extends RuntimeException {
	public FidesCommunicationException(Throwable cause) {
		super(cause);
	}
}
