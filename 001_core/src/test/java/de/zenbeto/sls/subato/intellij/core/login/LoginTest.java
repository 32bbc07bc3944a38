/*
 * Drives the login and logout actions through their dialogs and checks the notifications,
 * presentation text, dialog messages and the logout reasons published on AuthListener.AUTH_TOPIC.
 * Its static helpers openLogin, submit, logIn and dialogText are used by other tests to reach a
 * logged-in user. Before each test the projects are closed and the session is logged out, and the
 * reason list is cleared after that logout, so only the test's own logouts are counted.
 */
package de.zenbeto.sls.subato.intellij.core.login;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNotification;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthListener;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.SessionExpiredReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Ide;

/**
 * Logging in and out through the Subato menu's actions, against the stand-in servers.
 */
public class LoginTest {

    /**
     * A CopyOnWriteArrayList, so appends from the listener and reads from the test need no
     * locking.
     */
    static final List<LogoutReason> logouts = new CopyOnWriteArrayList<>();

    @BeforeEach
    void loggedOut() {
        Standin.closeProjects();
        // Subscribes only once: the system property survives across test instances, so later tests
        // do not add a second listener that would record each logout twice.
        if (logouts.isEmpty() && !Boolean.getBoolean("subscribed")) {
            System.setProperty("subscribed", "true");
            ApplicationManager.getApplication().getMessageBus().connect().subscribe(AuthListener.AUTH_TOPIC, new AuthListener() {
                public void afterLogin(AuthContext authContext) {
                }

                public void stateChanged(AuthContext authState) {
                }

                public void afterLogout(LogoutReason reason, SessionExpiredReason expiredReason) {
                    logouts.add(reason);
                }
            });
        }
        // Logs out before clearing, so this reset's own logout is not counted by the test.
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        logouts.clear();
    }

    /** Opens the login dialog from the LoginAction, as the menu does. */
    public static JDialog openLogin() {
        // Performed later because the dialog is modal; awaitDialog then waits for it from the test
        // thread.
        Standin.later(() -> Actions.perform(LoginAction.class.getName()));
        return awaitDialog();
    }

    public static void submit(JDialog dialog, String user, String password) {
        Ide.onEdt(() -> {
            // JPasswordField extends JTextField, so the username field is the first text field
            // that is not a password field.
            find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).get(0).setText(user);
            find(dialog, JPasswordField.class, f -> true).get(0).setText(password);
            return null;
        });
        click(dialog, "Anmelden");
    }

    public static void logIn(String user, String password) {
        submit(openLogin(), user, password);
        awaitNoDialog();
        // Returns only once the auth context reports authenticated, not just when the dialog has
        // closed.
        await(() -> AuthService.getInstance().getAuthContext().isAuthenticated());
    }

    public static String dialogText(JDialog dialog, String part) {
        // Polls until some label contains part and returns that label's full text; while no label
        // matches, the result is null and await keeps waiting.
        return await(() -> find(dialog, JLabel.class, l -> l.getText() != null && l.getText().contains(part)).stream()
            .map(JLabel::getText).findFirst().orElse(null));
    }

    static String presentationText(String actionId) {
        AnAction action = ActionManager.getInstance().getAction(actionId);
        // Runs the action's update on the EDT and takes the first element of what Actions.update
        // returns as its presentation text.
        return (String) Ide.onEdt(() -> Actions.update(action, Actions.event(null, action))[0]);
    }

    @Test
    void logInGreetsAndLogOutNotifies() {
        logIn("alice", "alice");
        awaitNotification("Erfolgreich angemeldet");
        // Once logged in, the logout entry's text includes the user's display name.
        assertEquals("Abmelden (Alice Example)", presentationText(LogoutAction.class.getName()));

        assertTrue(Ide.onEdt(() -> Actions.perform(LogoutAction.class.getName())));
        awaitNotification("Erfolgreich abgemeldet");
        assertFalse(AuthService.getInstance().getAuthContext().isAuthenticated());
        // Exactly one MANUAL logout, because the reset logout in loggedOut was cleared before the
        // test started.
        assertEquals(List.of(LogoutReason.MANUAL), logouts);
    }

    @Test
    void wrongPasswordAndMissingConsentAreShownInTheDialog() {
        JDialog dialog = openLogin();
        submit(dialog, "alice", "wrong");
        // A failed attempt leaves the dialog open, so the same dialog takes the next submit.
        dialogText(dialog, "Zugangsdaten ungültig");
        submit(dialog, "bob", "bob");
        // The second account is turned away with a message about consent (Einwilligung) instead of
        // being logged in.
        dialogText(dialog, "Einwilligung");
        click(dialog, "Abbrechen");
        awaitNoDialog();
        assertFalse(AuthService.getInstance().getAuthContext().isAuthenticated());
    }

    @Test
    void rememberedUsernameIsPrefilled() {
        JDialog dialog = openLogin();
        Ide.onEdt(() -> {
            // Ticks the dialog's only checkbox, which remembers the username for the next dialog.
            find(dialog, javax.swing.JCheckBox.class, c -> true).get(0).setSelected(true);
            return null;
        });
        submit(dialog, "carol", "carol");
        awaitNoDialog();
        await(() -> AuthService.getInstance().getAuthContext().isAuthenticated());
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);

        JDialog next = openLogin();
        // The next dialog opens with the remembered name already in the username field.
        assertEquals("carol", Ide.onEdt(() -> find(next, JTextField.class, f -> !(f instanceof JPasswordField)).get(0).getText()));
        click(next, "Abbrechen");
        awaitNoDialog();
    }

    @Test
    void unreachableServersGiveTheErrorAdvice() {
        // With every server stopped, the login fails at the authentication server.
        Standin.stopServers();
        try {
            JDialog dialog = openLogin();
            submit(dialog, "alice", "alice");
            dialogText(dialog, "Verbindung zu Authentifizierungsserver von Subato konnte nicht hergestellt werden");
            click(dialog, "Abbrechen");
            awaitNoDialog();
        } finally {
            Standin.restartServers();
        }
        int[] ports = Standin.stopServers();
        // Restarts the servers keeping only the first saved port and passing 0 for the rest; the
        // login then reports the Subato connection message instead of the sign-in one.
        Standin.servers = standin.servers.StandinServers.start(ports[0], 0, 0, 0);
        try {
            JDialog dialog = openLogin();
            submit(dialog, "alice", "alice");
            dialogText(dialog, "Verbindung zu Subato konnte nicht hergestellt werden");
            click(dialog, "Abbrechen");
            awaitNoDialog();
        } finally {
            // Stops this partial set before restartServers brings back the usual servers for later
            // tests.
            Standin.servers.stop();
            Standin.restartServers();
        }
    }
}
