/*
 * Tests the facet settings tab of an imported task module. After logging in and importing exercise
 * 10 with task 100, it picks a module that holds a task and builds the tab through the facet
 * configuration, collecting each validator the tab registers. It then checks the shown ids, the
 * applying of an edit padded with spaces, a validator error for a non-number, an apply that throws
 * and stores nothing, and the reset back to the stored values.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.facet.FacetManager;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.login.LoginTest;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.Ide;

/**
 * The settings tab of an imported task's facet, as the IDE's facet settings show it.
 */
class TaskFacetSettingsTest {

    @Test
    void facetTabShowsAndEditsTheIdsAndRefusesANonNumber() {
        Standin.start();
        // Logging out first makes the login start from the same state, whatever earlier tests left
        // behind in the shared IDE.
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        LoginTest.logIn("alice", "alice");
        Project project = Standin.subatoProject();
        Standin.importTasks(project, 10, 100);
        SubatoProject subatoProject = SubatoProjectService.getInstance().getSubatoProject(project);
        // Takes the first task module for which hasTask is true; orElseThrow fails the test if the
        // import produced none.
        Module module = subatoProject.getTaskModules().stream().filter(subatoProject::hasTask).findFirst().orElseThrow();

        List<FacetEditorValidator> validators = new ArrayList<>();
        // The registrar lambda keeps each validator and ignores its components; [0] is the first
        // tab the configuration returns.
        FacetEditorTab tab = FacetManager.getInstance(module).getFacetByType(SubatoTaskFacetType.SUBATO_FACET_TYPE_ID)
            .getConfiguration().createEditorTabs(new FacetEditorContext() {
            }, (validator, components) -> validators.add(validator))[0];
        JComponent component = Ide.onEdt(tab::createComponent);
        assertEquals("Subato Aufgabe", tab.getDisplayName());
        assertFalse(find(component, JLabel.class, l -> l.getText().contains("Summe und Maximum")).isEmpty());
        // The text fields come back in component order: the first holds the exercise id and the
        // second the task id.
        List<JTextField> fields = find(component, JTextField.class, f -> true);
        JTextField exerciseId = fields.get(0);
        JTextField taskId = fields.get(1);
        assertEquals("10", exerciseId.getText());
        assertEquals("100", taskId.getText());
        assertFalse(tab.isModified());

        // The surrounding spaces check trimming: both validators still report OK, and apply stores
        // 11.
        exerciseId.setText(" 11 ");
        assertTrue(tab.isModified());
        assertEquals(List.of("OK", "OK"), validators.stream().map(v -> v.check().toString()).toList());
        Ide.onEdt(() -> {
            try {
                tab.apply();
            } catch (ConfigurationException e) {
                throw new AssertionError(e);
            }
            return null;
        });
        assertEquals(11L, subatoProject.getTask(module).getState().getExerciseId());

        taskId.setText("abc");
        // The validators report one result per field, in field order; only the second names
        // taskId.
        assertEquals(List.of("OK", "taskId ungültig"), validators.stream().map(v -> v.check().toString()).toList());
        exerciseId.setText("12");
        // With taskId invalid, apply throws, and the exercise id 12 is not stored either: the
        // stored ids stay 11 and 100.
        assertThrows(ConfigurationException.class, tab::apply);
        assertEquals(11L, subatoProject.getTask(module).getState().getExerciseId());
        assertEquals(100L, subatoProject.getTask(module).getState().getTaskId());
        // reset reloads both fields from the stored state, discarding "12" and "abc".
        tab.reset();
        assertEquals("11", exerciseId.getText());
        assertEquals("100", taskId.getText());
    }
}
