/*
 * Looks up the pseudonym state for the login name held in ConsentCache and shows it in a
 * PseudonymInfoDialog; the controller keeps no state between calls.
 */
package de.zenbeto.sls.subato.intellij.core.fides.pseudonym;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;

public class PseudonymInfoController {
  
  public void showPseudonymInfo() {
    PseudonymService pseudonymService = PseudonymService.getInstance();
    
    ConsentCache consentCache = ConsentCache.getInstance();
    var loginName = consentCache.getLoginName();
    
    var pseudonymState = pseudonymService.getPseudonymState(loginName);
    PseudonymInfoDialog dialog = new PseudonymInfoDialog(pseudonymState);
    dialog.show();
  }
}
