/*
 * Turns exceptions from the Subato API, its authentication server and the research data backend
 * into German user messages. handleError tests the exception against a fixed sequence of cases.
 * The first match shows its message as an error notification, logs the exception at warn level as
 * resolved and returns the message. Anything unmatched is logged at error level and gets a generic
 * message, with no notification.
 */
package de.zenbeto.sls.subato.intellij.core.common;

import com.intellij.openapi.diagnostic.Logger;

import de.zenbeto.sls.subato.intellij.core.api.http.ApiCommunicationException;
import de.zenbeto.sls.subato.intellij.core.api.http.ErrorCode;
import de.zenbeto.sls.subato.intellij.core.api.http.HttpResponseException;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthCommunicationException;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.RetryCancelException;
import de.zenbeto.sls.subato.intellij.core.fides.FidesCommunicationException;
import de.zenbeto.sls.subato.intellij.core.fides.upload.FidesResponseException;

public class ErrorAdvice {

    private static final Logger LOG = Logger.getInstance(ErrorAdvice.class);

    /**
     * Order matters when exception types are related: an exception matching several checks gets
     * the message of the earliest one. The caller receives the same text that the notification
     * showed.
     */
    public static String handleError(Exception e) {
        if (e instanceof AuthCommunicationException) {
            String msg = "Verbindung zu Authentifizierungsserver von Subato konnte nicht hergestellt werden";
            CommonNotificationService.getInstance().notifyError(msg);
            logResolved(e);
            return msg;
        }

        if (e instanceof ApiCommunicationException) {
            String msg = "Verbindung zu Subato konnte nicht hergestellt werden";
            CommonNotificationService.getInstance().notifyError(msg);
            logResolved(e);
            return msg;
        }

        // A cancelled retry is still reported through an error notification, not silently dropped.
        if (e instanceof RetryCancelException) {
            String msg = "Die Aktion wurde abgebrochen.";
            CommonNotificationService.getInstance().notifyError(msg);
            logResolved(e);
            return msg;
        }

        // Only the version-related API error codes are handled here. Other HttpResponseExceptions,
        // including ones without an error body, fall through to the unknown-error case.
        if (e instanceof HttpResponseException httpResponseException
                && (httpResponseException.getError() != null
                && (httpResponseException.getError().getErrorCode() == ErrorCode.UNSUPPORTED_API_VERSION
                || httpResponseException.getError().getErrorCode() == ErrorCode.PLUGIN_UPGRADE_REQUIRED))
        ) {
            String msg = "Diese Plugin-Version ist nicht mehr mit Subato kompatibel.";
            CommonNotificationService.getInstance().notifyError(msg);
            logResolved(e);
            return msg;
        }

        if (e instanceof FidesCommunicationException) {
            String msg = "Verbindung zum Forschungsdatenbackend konnte nicht hergestellt werden";
            CommonNotificationService.getInstance().notifyError(msg);
            logResolved(e);
            return msg;
        }

        // Only HTTP status 400 from the research backend is read as a version mismatch; any other
        // status falls through to the unknown-error case.
        if (e instanceof FidesResponseException fidesResponseException && fidesResponseException.getStatusCode() == 400) {
            String msg = "Diese Plugin-Version ist nicht mehr mit dem Forschungsdatenbackend kompatibel.";
            CommonNotificationService.getInstance().notifyError(msg);
            logResolved(e);
            return msg;
        }

        // Unresolved exceptions get no notification here. They are logged at error level, unlike
        // the warn level used for resolved cases.
        LOG.error(LogMessage.from("Unhandled exception"), e);
        return "Es ist ein unbekannter Fehler aufgetreten";
    }

    /**
     * Keeps the stack trace of resolved cases in the log without recording them as failures.
     */
    private static void logResolved(Exception e) {
        LOG.warn(LogMessage.from("Resolved exception"), e);
    }
}
