/*
 * Drives the login dialog: requestLogin prefills the form from the remembered username, wires the
 * dialog's events and blocks until the dialog closes, while performLogin authenticates in a
 * background task. The model is the shared state that the dialog renders, and each change to it is
 * pushed back with setLoginModel. performLogin uses the dialog field that requestLogin sets, so it
 * must only run after requestLogin.
 */
package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.DialogWrapper;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.InvalidCredentialsException;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.SubatoFrontendUrlFactory;

public class LoginController {

  private LoginModel model;
  private LoginDialog dialog;
  private LoginStateService loginStateService = ApplicationManager.getApplication()
      .getService(LoginStateService.class);

  public LoginController(LoginModel model) {
    this.model = model;
  }

  public boolean requestLogin() {
    LoginState loginState = loginStateService.load();
    // In the shown code a state is saved only when remember me was ticked, so the checkbox starts
    // ticked whenever a username is restored.
    if (loginState != null) {
      model.setUsername(loginState.getUsername());
      model.setRememberMe(true);
    }
    dialog = new LoginDialog(model);
    dialog.addListener(new LoginListener() {

      @Override
      public void loginRequested() {
        performLogin();
      }

      @Override
      public void usernameChanged() {
          // Clearing the error as soon as a field is edited hides a stale failure message while
          // the user corrects the input.
          model.setLastRemoteError(null);
          dialog.setLoginModel(model);
      }

      @Override
      public void passwordChanged() {
          model.setLastRemoteError(null);
          dialog.setLoginModel(model);
      }

      @Override
      public void consentRequested() {
        try {
          SubatoFrontendUrlFactory urlFactory = SubatoFrontendUrlFactory.getInstance();
          BrowserLauncher.getInstance().open(urlFactory.getProfileUrl());
        } catch (Exception e) {
          ErrorAdvice.handleError(e);
        }
      }
    });
    // Returns true when the dialog is closed with the OK exit code, which performLogin does after
    // a successful authentication.
    return dialog.showAndGet();
  }

  public void performLogin() {
    model.setLoggingIn(true);
    dialog.setLoginModel(model);

    // The credentials are read from the dialog inputs, not from the model, and are captured before
    // the task starts.
    String username = dialog.getUsernameInput().getText();
    char[] password = dialog.getPasswordInput().getPassword();

    ProgressManager.getInstance().run(new Task.Backgroundable(
        null,
        "Einloggen",
        false) {
      public void run(ProgressIndicator progressIndicator) {
        AuthService authService = AuthService.getInstance();
        try {
          authService.authenticate(username, new String(password));
          if (dialog.isRememberMeSelected()) {
            LoginState loginState = new LoginState();
            loginState.setUsername(username);
            loginStateService.save(loginState);
          } else {
            loginStateService.save(null);
          }

          // run executes on a background thread, so every dialog call goes through invokeLater to
          // the UI thread; each failure path also resets loggingIn so the form is usable again.
          ApplicationManager.getApplication().invokeLater(() -> {
            dialog.close(DialogWrapper.OK_EXIT_CODE);
          });
          LoginNotificationService loginNotificationService = LoginNotificationService.getInstance();
          loginNotificationService.notifyLogin(authService.getAuthContext().principal());
        } catch (InvalidCredentialsException e) {
          ApplicationManager.getApplication().invokeLater(() -> {
            model.setLastRemoteError("Zugangsdaten ungültig").setLoggingIn(false);
            dialog.setLoginModel(model);
          });
        } catch (NoConsentException e) {
          ApplicationManager.getApplication().invokeLater(() -> {
            model.setLastRemoteError("Du musst uns eine Einwilligung in die Erfassung der Daten geben, damit du das Plugin benutzen kannst.").setLoggingIn(false);
            dialog.setLoginModel(model);
          });
        } catch (Exception e) {
          String message = ErrorAdvice.handleError(e);
          ApplicationManager.getApplication().invokeLater(() -> {
            model.setLastRemoteError(message).setLoggingIn(false);
            dialog.setLoginModel(model);
          });
        }
      }
    });
  }

}
