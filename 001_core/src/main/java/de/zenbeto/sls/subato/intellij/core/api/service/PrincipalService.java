/*
 * Application-wide service that asks the API who owns the token in the given AuthContext and reads
 * the answer into a SubatoPrincipal. It keeps no state and sends one request per call.
 */
package de.zenbeto.sls.subato.intellij.core.api.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.http.ApiHttpService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.SubatoPrincipal;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;

@Service
public final class PrincipalService {

    public static PrincipalService getInstance() {
        return ApplicationManager.getApplication()
                .getService(PrincipalService.class);
    }

    /**
     * Loads the user behind the context's token from /principal.
     */
    public SubatoPrincipal getPrincipal(AuthContext ctx) {
        ApiHttpService api = ApiHttpService.getInstance();
        var url = api.url("/principal");
        var request = api.get(url);
        var response = api.responseAsString(request, ctx);
        var json = JsonService.getInstance();
        // JsonService ignores unknown properties, so extra fields sent by the server do not break
        // parsing.
        return json.parse(response, SubatoPrincipal.class);
    }
}
