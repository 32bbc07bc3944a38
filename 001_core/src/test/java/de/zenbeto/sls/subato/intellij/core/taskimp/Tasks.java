package de.zenbeto.sls.subato.intellij.core.taskimp;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.login.LoginTest;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

/** Test helpers for the task tests: a fresh Subato project with alice logged in, task lookup. */
public final class Tasks {

    private Tasks() {
    }

    public static Project loggedInProject() {
        Standin.start();
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        Project project = Standin.subatoProject();
        LoginTest.logIn("alice", "alice");
        return project;
    }

    public static Module module(Project project, String name) {
        return ModuleManager.getInstance(project).findModuleByName(name);
    }

    public static SubatoTaskContext task(Project project, String moduleName) {
        Module module = module(project, moduleName);
        return module == null ? null : SubatoProjectService.getInstance().getSubatoProject(project).getTask(module);
    }
}
