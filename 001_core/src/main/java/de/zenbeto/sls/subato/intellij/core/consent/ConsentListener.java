package de.zenbeto.sls.subato.intellij.core.consent;

import java.util.EventListener;

/**
 * Both callbacks are sent through ConsentDialog's event dispatcher.
 */
public interface ConsentListener extends EventListener {

  /**
   * Called when the user rejects the consent request.
   */
  void onReject();

  /**
   * Called when the user agrees to the consent request.
   */
  void onAgree();
}
