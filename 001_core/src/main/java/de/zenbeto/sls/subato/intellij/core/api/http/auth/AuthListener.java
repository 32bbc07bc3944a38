/*
 * Message-bus contract through which AuthService announces logins, logouts and every change of its
 * auth context.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import com.intellij.util.messages.Topic;

public interface AuthListener {

    Topic<AuthListener> AUTH_TOPIC = Topic.create("AuthTopic", AuthListener.class);

    void afterLogin(AuthContext authContext);

    void afterLogout(LogoutReason logoutReason, SessionExpiredReason sessionExpiredReason);

    void stateChanged(AuthContext authState);

}
