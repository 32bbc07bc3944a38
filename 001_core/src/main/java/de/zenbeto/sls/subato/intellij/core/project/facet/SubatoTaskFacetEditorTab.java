/*
 * A settings tab that shows the task name and lets the user edit the exercise id and task id as
 * text, then writes them into the shared facet state. The constructor fills the fields from the
 * state and registers one validator per field with the platform manager. isModified compares the
 * parsed field values with the state, apply parses both strictly and stores them, and reset copies
 * the stored ids back into the fields.
 */
package de.zenbeto.sls.subato.intellij.core.project.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import de.zenbeto.sls.subato.intellij.core.common.util.LongUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Optional;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class SubatoTaskFacetEditorTab extends FacetEditorTab {

    /**
     * The same state object the configuration holds; apply changes it in place.
     */
    private final SubatoTaskFacetState mySettings;

    private final JTextField exerciseIdField;

    private final JTextField taskIdField;

    /**
     * Built once in the constructor from the state's task name, so reset does not refresh the name
     * it shows.
     */
    private final JLabel taskNameLabel;

    public SubatoTaskFacetEditorTab(@NotNull SubatoTaskFacetState state, @NotNull FacetEditorContext context, @NotNull FacetValidatorsManager validator) {
        mySettings = state;

        taskNameLabel = new JBLabel("Name der Aufgabe: %s".formatted(state.getTaskName()));
        taskNameLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        exerciseIdField = new JBTextField(String.valueOf(state.getExerciseId()));
        taskIdField = new JBTextField(String.valueOf(state.getTaskId()));

        validator.registerValidator(new FacetEditorValidator() {
            @Override
            public @NotNull ValidationResult check() {
                // A null from tryParseLong marks the field invalid and shows the message; the
                // component passed after the validator is the field whose edits trigger this
                // check.
                Long exerciseId = LongUtil.tryParseLong(exerciseIdField.getText().trim());
                if (exerciseId == null) {
                    return new ValidationResult("exerciseId ungültig");
                } else {
                    return ValidationResult.OK;
                }
            }
        }, exerciseIdField);

        validator.registerValidator(new FacetEditorValidator() {
            @Override
            public @NotNull ValidationResult check() {
                Long taskId = LongUtil.tryParseLong(taskIdField.getText().trim());
                if (taskId == null) {
                    return new ValidationResult("taskId ungültig");
                } else {
                    return ValidationResult.OK;
                }
            }
        }, taskIdField);
    }

    @Override
    public @NotNull JComponent createComponent() {
        // Each id gets its own BorderLayout panel, with its label to the west and the field in the
        // centre. Both panels share one left-aligned flow row, placed under the task name in a
        // vertical box with a scaled 10-unit empty border.
        JPanel exercisePanel = new JPanel(new BorderLayout());
        exercisePanel.add(new JBLabel("exerciseId"), BorderLayout.WEST);
        exercisePanel.add(exerciseIdField);

        JPanel taskPanel = new JPanel(new BorderLayout());
        taskPanel.add(new JBLabel("taskId"), BorderLayout.WEST);
        taskPanel.add(taskIdField);

        JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        rowPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        rowPanel.add(exercisePanel);
        rowPanel.add(taskPanel);

        JPanel facetPanel = new JPanel();
        facetPanel.setBorder(new JBEmptyBorder(JBUI.insets(10)));
        facetPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        facetPanel.setLayout(new BoxLayout(facetPanel, BoxLayout.PAGE_AXIS));
        facetPanel.add(taskNameLabel);
        facetPanel.add(rowPanel);

        return facetPanel;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Title) String getDisplayName() {
        // The tab title is the same display name the facet type registers.
        return SubatoTaskFacetType.FACET_NAME;
    }

    @Override
    public boolean isModified() {
        Long exerciseId = LongUtil.tryParseLong(exerciseIdField.getText().trim());
        Long taskId = LongUtil.tryParseLong(taskIdField.getText().trim());
        // Unparseable text and null ids both count as 0 on either side. For example, field 43
        // against stored 42 reports a change, while field "abc" against a null stored id reports
        // none.
        boolean taskIdChanged = !Optional.ofNullable(taskId).orElse(0L).equals(Optional.ofNullable(mySettings.getTaskId()).orElse(0L));
        boolean exerciseIdChanged = !Optional.ofNullable(exerciseId).orElse(0L).equals(Optional.ofNullable(mySettings.getExerciseId()).orElse(0L));
        return exerciseIdChanged || taskIdChanged;
    }

    @Override
    public void apply() throws ConfigurationException {
        try {
            // Both ids are parsed before either setter runs, so a bad value in either field leaves
            // the state unchanged. The exception's toString becomes the ConfigurationException
            // message that the platform reports.
            long exerciseId = Long.parseLong(exerciseIdField.getText().trim());
            long taskId = Long.parseLong(taskIdField.getText().trim());
            mySettings.setExerciseId(exerciseId);
            mySettings.setTaskId(taskId);
        } catch (Exception e) {
            throw new ConfigurationException(e.toString());
        }
    }

    @Override
    public void reset() {
        // Discards unsaved edits by writing the stored ids back; the task name label keeps its
        // text.
        exerciseIdField.setText(String.valueOf(mySettings.getExerciseId()));
        taskIdField.setText(String.valueOf(mySettings.getTaskId()));
    }
}
