/*
 * Shared setup and lookups for the task tests. loggedInProject starts the Standin environment,
 * ends any earlier session, creates a Subato project and logs in. module and task find a task
 * module by name and its SubatoTaskContext.
 */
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

/** Helpers of the task tests: a new Subato project that alice then logs in to, its task modules. */
public final class Tasks {

    public static Project loggedInProject() {
        Standin.start();
        // Logs out first, so a session left by an earlier test cannot carry over into the login
        // below.
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        Project project = Standin.subatoProject();
        LoginTest.logIn("alice", "alice");
        return project;
    }

    public static Module module(Project project, String name) {
        return ModuleManager.getInstance(project).findModuleByName(name);
    }

    public static SubatoTaskContext task(Project project, String name) {
        Module module = module(project, name);
        // Returns null while the module is missing, so callers can poll with await until an import
        // creates it.
        return module == null ? null : SubatoProjectService.getInstance().getSubatoProject(project).getTask(module);
    }
}
