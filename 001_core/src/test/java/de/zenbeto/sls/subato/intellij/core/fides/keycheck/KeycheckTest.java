/*
 * Runs KeycheckAction and reads the text its dialog shows, first with the default configuration
 * and then with fides.encryption.enabled set through UploadTest.withProperties. The expected value
 * is the lowercase hex SHA-256 over the raw bytes of the fides-public-key.pem resource, PEM text
 * included.
 */
package de.zenbeto.sls.subato.intellij.core.fides.keycheck;

import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static de.zenbeto.sls.subato.intellij.core.Standin.later;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenbeto.sls.subato.intellij.core.fides.upload.UploadTest;

import java.security.MessageDigest;
import java.util.HexFormat;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Ide;

/**
 * The key check from its action: the SHA-256 of the configured public key when encryption is
 * on, "Key not configured" when it is off.
 */
public class KeycheckTest {

    static String shownChecksum() {
        // Performed later because the dialog is modal; awaitDialog then waits for it from the test
        // thread.
        later(() -> Actions.perform(KeycheckAction.class.getName()));
        JDialog dialog = awaitDialog();
        // The dialog's first text field holds the checksum; it is read on the EDT because it is a
        // Swing component.
        String text = Ide.onEdt(() -> find(dialog, JTextField.class, f -> true).get(0).getText());
        click(dialog, "OK");
        // Waits until the dialog is gone, so a second call to this method finds its own new
        // dialog.
        awaitNoDialog();
        return text;
    }

    @Test
    void keyCheckShowsTheChecksumOfTheConfiguredKey() throws Exception {
        UploadTest.aliceInANewProject();
        assertEquals("Key not configured", shownChecksum());

        byte[] key = getClass().getClassLoader().getResourceAsStream("fides-public-key.pem").readAllBytes();
        String checksum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(key));
        UploadTest.withProperties("fides.encryption.enabled=true", () -> assertEquals(checksum, shownChecksum()));
    }
}
