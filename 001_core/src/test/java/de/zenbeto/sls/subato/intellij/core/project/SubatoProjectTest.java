/*
 * Tests that the new-project wizard creates a Subato project, and that its flag, plugin version,
 * project id, SDK and module file survive a close and reopen. It also checks that a stored version
 * from another major makes the project outdated, leaving no Subato menu group and no tool windows,
 * and that a plain project gets neither. Finally it checks that NewModule and ImportModule are
 * replaced, and are disabled only in Subato projects. The static helpers read a project's state
 * through SubatoProjectService, read an action's presentation, and poll for a dialog by title. The
 * tests open and close projects in sequence, and presentation reflects whichever project the IDE
 * holds at that moment, so the order of those calls matters.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.override.SubatoImportModuleAction;
import de.zenbeto.sls.subato.intellij.core.override.SubatoNewModuleAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Ide;
import standin.ModelData;
import standin.ToolWindows;

/**
 * Subato projects: the new-project wizard, the reopen, the compatibility check and the blocked
 * module actions.
 */
class SubatoProjectTest {

    /**
     * Action id of the Subato menu group, which is its class name; index 2 of its presentation
     * tells whether the group is visible.
     */
    static final String GROUP = "de.zenbeto.sls.subato.intellij.core.menu.SubatoActionGroup";

    /**
     * Returns null when SubatoProjectService does not treat the project as a Subato project, so a
     * plain project can be checked with assertNull instead of failing on a null dereference.
     */
    static SubatoRootModuleStateComponent.State state(Project project) {
        SubatoProject subatoProject = SubatoProjectService.getInstance().getSubatoProject(project);
        return subatoProject == null ? null : subatoProject.getState();
    }

    /** {text, enabled, visible, icon} of the action registered under the id, in the open project. */
    static Object[] presentation(String id) {
        AnAction action = Actions.get(id);
        // The update runs on the EDT with an event that has no context component, so the result
        // depends on the open project and not on any selection.
        return Ide.onEdt(() -> Actions.update(action, Actions.event(null, action)));
    }

    static JDialog dialogTitled(String title) {
        // await polls until a showing JDialog with exactly this title exists; isShowing skips
        // disposed or hidden dialogs that getWindows still lists.
        return await(() -> Arrays.stream(java.awt.Window.getWindows())
            .filter(w -> w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle()))
            .map(w -> (JDialog) w).findFirst().orElse(null));
    }

    static Project plainProject() throws Exception {
        // A fresh temporary folder carries no Subato state; awaitIdle lets the project's startup
        // work finish before any assertion reads it.
        Project project = Ide.openProject(Files.createTempDirectory("plain"));
        Ide.awaitIdle();
        return project;
    }

    @Test
    void newProjectWizardCreatesASubatoProjectThatStaysOneOnReopen() throws Exception {
        Standin.start();
        Path location = Files.createTempDirectory("wizard");
        // Scheduled with later so the modal wizard can block without blocking the test thread;
        // dialogTitled then waits for the wizard to appear.
        Standin.later(() -> Actions.perform("NewProject"));
        JDialog wizard = dialogTitled("Neues Projekt: Subato");
        Ide.onEdt(() -> {
            // The wizard's fields are found by component name, and the first match is used.
            find(wizard, JTextField.class, f -> "projectName".equals(f.getName())).get(0).setText("kurs");
            find(wizard, JTextField.class, f -> "projectLocation".equals(f.getName())).get(0).setText(location.toString());
            return null;
        });
        click(wizard, "Erstellen");
        awaitNoDialog();
        Path folder = location.resolve("kurs");
        // The wizard creates a subfolder named after the project, so the opened project is found
        // by comparing its base path with location/kurs.
        Project project = await(() -> Ide.openProjects().stream().filter(p -> Path.of(p.getBasePath()).equals(folder)).findFirst().orElse(null));
        Ide.awaitIdle();

        SubatoRootModuleStateComponent.State state = state(project);
        assertTrue(state.isSubatoProject());
        assertEquals("3.0.2", state.getSubatoPluginVersion());
        String projectId = state.getProjectId();
        assertFalse(projectId.isEmpty());
        String sdk = project.getService(ModelData.ProjectRoots.class).sdkName;
        assertNotNull(ProjectJdkTable.getInstance().findJdk(sdk));
        assertTrue(Files.exists(folder.resolve(".idea/modules/kurs.iml")));
        // Index 2 is visibility: the Subato group is shown for the new project.
        assertEquals(true, presentation(GROUP)[2]);
        assertNotNull(ToolWindows.get(project, "Aufgabenimport"));

        Ide.closeProject(project);
        Project reopened = Ide.openProject(folder);
        Ide.awaitIdle();
        // The same project id, version and SDK name after the reopen show that the state is read
        // back from disk and not generated again.
        assertEquals(projectId, state(reopened).getProjectId());
        assertEquals("3.0.2", state(reopened).getSubatoPluginVersion());
        assertEquals(sdk, reopened.getService(ModelData.ProjectRoots.class).sdkName);
        assertEquals(true, presentation(GROUP)[2]);
    }

    @Test
    void projectOfAnotherMajorIsOutdatedAndPlainProjectsGetNoSubatoParts() throws Exception {
        Project project = Standin.subatoProject();
        Path folder = Path.of(project.getBasePath());
        // Stores a major-2 version before closing, so the reopen reads a version that isCompatible
        // rejects.
        state(project).setSubatoPluginVersion("2.9.9");
        Ide.closeProject(project);

        Project outdated = Ide.openProject(folder);
        // The reopen shows an outdated warning; it is disposed on the EDT, and the stored version
        // stays 2.9.9, so opening does not rewrite it.
        JDialog dialog = dialogTitled("Projekt veraltet");
        Ide.onEdt(() -> {
            dialog.dispose();
            return null;
        });
        Ide.awaitIdle();
        assertEquals("2.9.9", state(outdated).getSubatoPluginVersion());
        assertEquals(false, presentation(GROUP)[2]);
        assertTrue(ToolWindows.list(outdated).isEmpty());

        // A project in an empty folder has no Subato state at all, so state returns null.
        Project plain = plainProject();
        assertNull(state(plain));
        assertEquals(false, presentation(GROUP)[2]);
        assertTrue(ToolWindows.list(plain).isEmpty());
    }

    @Test
    void newAndImportModuleAreDisabledInASubatoProjectAndWorkElsewhere() throws Exception {
        Standin.subatoProject();
        // The action registry holds the Subato subclasses under the platform's own ids.
        assertInstanceOf(SubatoNewModuleAction.class, Actions.get("NewModule"));
        assertInstanceOf(SubatoImportModuleAction.class, Actions.get("ImportModule"));
        for (String id : List.of("NewModule", "ImportModule")) {
            // In a Subato project both actions stay visible (index 2) but are disabled (index 1).
            assertEquals(false, presentation(id)[1], id);
            assertEquals(true, presentation(id)[2], id);
        }

        // Once the plain project is open, the same presentation calls report both actions as
        // enabled again.
        plainProject();
        for (String id : List.of("NewModule", "ImportModule"))
            assertEquals(true, presentation(id)[1], id);
    }

    @Test
    void onlyTheSameMajorVersionIsCompatible() {
        // Only major 3 is accepted: "3.7.1" passes while "2.9.9" and "4.0.0" fail, and a malformed
        // value (empty, null, two-part "3.0" or non-numeric) is never compatible.
        for (String version : new String[]{"3.0.2", "3.0.0", "3.7.1"})
            assertTrue(project(version).isCompatible(), version);
        for (String version : new String[]{"2.9.9", "4.0.0", "", null, "3.0", "drei"})
            assertFalse(project(version).isCompatible(), version);
    }

    /**
     * Builds a SubatoProject with no IDE project and no modules, so isCompatible is checked from
     * the version string alone.
     */
    static SubatoProject project(String version) {
        var state = new SubatoRootModuleStateComponent.State();
        state.setSubatoProject(true);
        state.setSubatoPluginVersion(version);
        return new SubatoProject(null, List.of(), state);
    }
}
