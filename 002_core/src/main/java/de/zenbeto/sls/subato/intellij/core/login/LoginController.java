/*
 * Prefills the login dialog with the last stored username, wires the dialog's listener callbacks
 * and checks credentials in a background task. The shared LoginModel is mutated and then pushed to
 * the dialog with setLoginModel after each change. performLogin relies on requestLogin having run
 * first, since the dialog is only assigned there. Results from the background thread are applied
 * to the model and dialog through invokeLater on the UI thread.
 */
package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.DialogWrapper;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.InvalidCredentialsException;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.KeyValueStore;
import de.zenbeto.sls.subato.intellij.core.common.util.PropertyKeyGenerator;

import org.jetbrains.annotations.NotNull;

/**
 * This controller connects the login view with the authentication service.
 *
 */
public class LoginController {

  /**
   * Key for the stored LoginContext holding the username of the last successful login; it is read
   * in requestLogin and written after a successful login.
   */
  private final String STORE_KEY =
      PropertyKeyGenerator.prefix("login");
  private LoginModel model;
  private LoginDialog dialog;

  /**
   * Initializes this controller.
   *
   * @param model the login model
   */
  public LoginController(LoginModel model) {
    this.model = model;
  }

  /**
   * This method brings up the login dialog and returns whether the permit was given successfully through the
   * login action.
   *
   * @return <code>true</code> if logged in, <code>false</code> otherwise
   */
  public boolean requestLogin() {
    KeyValueStore store = KeyValueStore.getInstance();
    // Null when no login has been stored yet, in which case the model's username is left as it
    // was.
    LoginContext loginContext = store.getValue(STORE_KEY, LoginContext.class);
    if (loginContext != null) {
      model.setUsername(loginContext.getUsername());
    }

    dialog = new LoginDialog(model);
    // Editing either field clears the last remote error, so a stale failure message disappears as
    // soon as the user changes their input.
    dialog.addListener(new LoginListener() {
      @Override
      public void loginRequested() {
        performLogin();
      }

      @Override
      public void usernameChanged() {
        model.setLastRemoteError(null);
        dialog.setLoginModel(model);
      }

      @Override
      public void passwordChanged() {
        model.setLastRemoteError(null);
        dialog.setLoginModel(model);
      }
    });

    // Blocks until the dialog closes and yields true only for the OK exit code, which performLogin
    // sets after a successful login.
    return dialog.showAndGet();
  }

  public void performLogin() {
    // The logging-in flag is pushed to the dialog before the inputs are read and the background
    // task starts.
    model.setLoggingIn(true);
    dialog.setLoginModel(model);

    final String username = dialog.getUsernameInput().getText();
    final char[] password = dialog.getPasswordInput().getPassword();

    // Runs without a project and cannot be cancelled, because the third argument is false.
    ProgressManager.getInstance().run(new Task.Backgroundable(null, "Einloggen", false) {
      @Override
      public void run(@NotNull ProgressIndicator progressIndicator) {
        AuthService authService = AuthService.getInstance();
        try {
          // Bad credentials raise InvalidCredentialsException; any other failure is turned into a
          // user message by ErrorAdvice below.
          AuthContext authContext = authService.login(username, password);


          final var loginContext = new LoginContext();
          loginContext.setUsername(username);

          final var store = KeyValueStore.getInstance();
          // The username is only persisted after a successful login, so the next requestLogin
          // prefills it.
          store.setValue(STORE_KEY, loginContext);

          // Closing is deferred to the UI thread, while the notification is shown directly from
          // the background thread.
          ApplicationManager.getApplication().invokeLater(() -> dialog.close(DialogWrapper.OK_EXIT_CODE));
          LoginNotificationService loginNotificationService = LoginNotificationService.getInstance();
          loginNotificationService.notifyLogin(authContext);
        } catch (InvalidCredentialsException ex) {
          // On failure the dialog stays open and logging-in is reset, so the user can retry.
          ApplicationManager.getApplication().invokeLater(() -> {
            model.setLastRemoteError("Zugangsdaten ungültig");
            model.setLoggingIn(false);
            dialog.setLoginModel(model);
          });
        } catch (Exception ex) {
          final String message = ErrorAdvice.handleError(ex);
          ApplicationManager.getApplication().invokeLater(() -> {
            model.setLastRemoteError(message);
            model.setLoggingIn(false);
            dialog.setLoginModel(model);
          });
        }
      }
    });
  }
}
