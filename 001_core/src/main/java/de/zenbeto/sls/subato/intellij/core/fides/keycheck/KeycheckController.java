/*
 * Reads the fides section of the config and computes a SHA-256 checksum of the configured key
 * resource when encryption is enabled. It then shows the config and checksum together in a
 * KeycheckDialog.
 */
package de.zenbeto.sls.subato.intellij.core.fides.keycheck;

import de.zenbeto.sls.subato.intellij.core.common.config.Config;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.common.util.ChecksumUtil;

import java.io.InputStream;

public class KeycheckController {
  
  public void showKeycheck() {
    ConfigService configService = ConfigService.getInstance();
    var fidesConfig = configService.getConfig().fides();

    var checksum = calcChecksum(fidesConfig);
    KeycheckDialog dialog = new KeycheckDialog(fidesConfig, checksum);
    dialog.show();
  }

  private String calcChecksum(Config.FidesConfig fidesConfig) {
    if(fidesConfig.encryptionEnabled()) {
      InputStream inputStream = getClass().getClassLoader().getResourceAsStream(fidesConfig.encryptionKey());
      return ChecksumUtil.sha256(inputStream);
    }
    // With encryption off, this fixed text takes the place of a checksum in the dialog.
    return "Key not configured";
  }
}
