/*
 * Application-wide service that fetches a task bundle through ApiHttpService using the caller's
 * AuthContext. It reads the whole response body into memory and keeps no state between calls.
 */
package de.zenbeto.sls.subato.intellij.core.api.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.http.ApiHttpService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;

import java.io.IOException;

import org.apache.http.util.EntityUtils;

@Service
public final class BundleService {

    public static BundleService getInstance() {
        return ApplicationManager.getApplication()
                .getService(BundleService.class);
    }

    /**
     * Downloads the task bundle, a zip of the task's files, and returns its raw bytes.
     */
    public byte[] getBundle(long exerciseId, long taskId, AuthContext ctx) {
        ApiHttpService api = ApiHttpService.getInstance();
        var request = api.get(
                api.url("/exercise/" + exerciseId + "/task/" + taskId + "/bundle"));
        // try-with-resources closes the response even when reading the body fails.
        try (var response = api.response(request, ctx)) {
            return EntityUtils.toByteArray(response.asEntity());
        } catch (IOException ex) {
            // Rethrown unchecked, so callers need not handle IOException.
            throw new RuntimeException(ex);
        }
    }
}
