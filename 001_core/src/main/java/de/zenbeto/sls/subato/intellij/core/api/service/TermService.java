/*
 * Loads the list of terms from the API's /term endpoint as an application-level service. A GET
 * request is sent through ApiHttpService with the caller's AuthContext, and JsonService parses the
 * response string into Term objects.
 */
package de.zenbeto.sls.subato.intellij.core.api.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.dto.Term;
import de.zenbeto.sls.subato.intellij.core.api.http.ApiHttpService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;

import java.util.List;

@Service
public final class TermService {

    public static TermService getInstance() {
        return ApplicationManager.getApplication()
                .getService(TermService.class);
    }

    public List<Term> get(AuthContext ctx) {
        ApiHttpService api = ApiHttpService.getInstance();
        var url = api.url("/term");
        var request = api.get(url);
        // The AuthContext is only passed on to the HTTP layer; this class does no authentication
        // itself.
        var response = api.responseAsString(request, ctx);
        var json = JsonService.getInstance();
        return json.parseList(response, Term.class);
    }
}
