/*
 * Drives ShowPseudonymsAction and ManageConsentAction for alice in a new project. The pseudonym
 * test reads the whole list model on the EDT before closing the dialog and expects the lowercase
 * hex SHA-256 of "user:password" in UTF-8 as the last entry. The consent test waits for the next
 * URL recorded in Notifications.browsed and checks that it ends in /profile.
 */
package de.zenbeto.sls.subato.intellij.core.fides.pseudonym;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static de.zenbeto.sls.subato.intellij.core.Standin.later;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenbeto.sls.subato.intellij.core.fides.ManageConsentAction;
import de.zenbeto.sls.subato.intellij.core.fides.upload.UploadTest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Ide;
import standin.Notifications;

/**
 * Showing the user's pseudonyms and managing consent on the profile page, from their
 * actions.
 */
public class PseudonymsAndConsentTest {

    @Test
    void pseudonymsDialogListsTheUsersPseudonym() throws Exception {
        UploadTest.aliceInANewProject();
        // Hashes the same login and password that aliceInANewProject logs in with, joined by a
        // colon.
        String pseudonym = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("alice:alice".getBytes(StandardCharsets.UTF_8)));
        later(() -> Actions.perform(ShowPseudonymsAction.class.getName()));
        JDialog dialog = awaitDialog();
        List<?> shown = Ide.onEdt(() -> {
            JList<?> list = find(dialog, JList.class, l -> true).get(0);
            // Copies the entries out of the model while still on the EDT, so the list can be
            // checked after the dialog is closed.
            return java.util.stream.IntStream.range(0, list.getModel().getSize()).mapToObj(list.getModel()::getElementAt).toList();
        });
        click(dialog, "OK");
        awaitNoDialog();
        assertTrue(shown.contains(pseudonym), shown.toString());
        // Besides being listed, the current pseudonym must be the final entry of the list.
        assertEquals(pseudonym, shown.get(shown.size() - 1));
    }

    @Test
    void manageConsentOpensTheProfilePage() {
        UploadTest.aliceInANewProject();
        // The size is taken first so that only URLs browsed after the action are looked at; await
        // polls until the entry at index before exists.
        int before = Notifications.browsed.size();
        later(() -> Actions.perform(ManageConsentAction.class.getName()));
        String url = await(() -> Notifications.browsed.size() > before ? Notifications.browsed.get(before) : null);
        assertTrue(url.endsWith("/profile"), url);
    }
}
