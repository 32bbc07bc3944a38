/*
 * Shows the pseudonym dialog for the current consent login name: PseudonymService supplies the
 * context, which the dialog receives when it is constructed.
 */
package de.zenbeto.sls.subato.intellij.core.fides.pseudonym;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;

public class PseudonymInfoController {
    public void showPseudonymInfo() {
        PseudonymService pseudonymService = PseudonymService.getInstance();
        ConsentCache consentCache = ConsentCache.getInstance();

        String loginName = consentCache.getContext().loginName();
        PseudonymContext pseudonymContext = pseudonymService.getPseudonymContext(loginName);
        PseudonymInfoDialog dialog = new PseudonymInfoDialog(pseudonymContext);
        dialog.show();
    }
}
