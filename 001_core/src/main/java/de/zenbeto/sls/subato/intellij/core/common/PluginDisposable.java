/*
 * Provides an empty Disposable registered at both application and project level. It can serve as a
 * parent that IntelliJ disposes when the application or project closes, taking with it any
 * children registered under it.
 */
package de.zenbeto.sls.subato.intellij.core.common;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

@Service({Service.Level.APP, Service.Level.PROJECT})
public final class PluginDisposable implements Disposable {

    public static @NotNull Disposable getInstance() {
        return ApplicationManager.getApplication()
                .getService(PluginDisposable.class);
    }

    public static @NotNull Disposable getInstance(@NotNull Project project) {
        return project.getService(PluginDisposable.class);
    }

    @Override
    public void dispose() {}
}
