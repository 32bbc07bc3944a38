/*
 * Checks that loading the plugin registers what plugin.xml declares. That covers the
 * implementations behind ConfigService and AuthProvider, the login action placed inside the Subato
 * action group, the logout action and both notification groups. One test covers all of these, so
 * any single missing registration fails it.
 */
package de.zenbeto.sls.subato.intellij.core;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthProvider;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.KeycloakAuthProvider;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.common.config.PropertiesConfigService;
import de.zenbeto.sls.subato.intellij.core.login.LoginAction;
import de.zenbeto.sls.subato.intellij.core.login.LogoutAction;

import org.junit.jupiter.api.Test;

import standin.Actions;

class PluginLoadTest {

    @Test
    void pluginXmlRegistersServicesActionsAndNotificationGroups() {
        // Writes the property override before the application is first requested, so the services
        // resolved below read the local server endpoints.
        Standin.start();
        assertInstanceOf(PropertiesConfigService.class, ConfigService.getInstance());
        assertInstanceOf(KeycloakAuthProvider.class, AuthProvider.getInstance());
        ActionManager actions = ActionManager.getInstance();
        var group = (ActionGroup) actions.getAction("de.zenbeto.sls.subato.intellij.core.menu.SubatoActionGroup");
        // The login action must be a child of the group, not merely registered, so that it shows
        // in the menu.
        assertTrue(Actions.children(group).contains(actions.getAction(LoginAction.class.getName())));
        assertInstanceOf(LogoutAction.class, actions.getAction(LogoutAction.class.getName()));
        assertNotNull(NotificationGroupManager.getInstance().getNotificationGroup("Subato Notifications"));
        assertNotNull(NotificationGroupManager.getInstance().getNotificationGroup("Subato Sticky Notifications"));
    }
}
