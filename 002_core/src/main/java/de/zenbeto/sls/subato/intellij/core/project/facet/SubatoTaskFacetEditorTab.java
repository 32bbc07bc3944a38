/*
 * Shows a facet settings tab with the task name, task id and exercise id of a task state as three
 * read-only labels stacked top to bottom. The label texts are built once in the constructor, so
 * they show the values the state had at construction. createComponent only arranges the prepared
 * labels in a padded panel. The context and validator arguments are not used.
 */
package de.zenbeto.sls.subato.intellij.core.project.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import de.zenbeto.sls.subato.intellij.core.project.task.state.SubatoTaskState;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class SubatoTaskFacetEditorTab extends FacetEditorTab {
    private final JLabel taskNameLabel;
    private final JLabel taskIdLabel;
    private final JLabel exerciseIdLabel;

    public SubatoTaskFacetEditorTab(@NotNull SubatoTaskState state,
                                    @NotNull FacetEditorContext context,
                                    @NotNull FacetValidatorsManager validator)
    {
        // The state must already carry a task instance with its task and exercise set, because all
        // three are dereferenced here without null checks.
        taskNameLabel = new JBLabel("Name: %s".formatted(state.getTaskInstance().task().name()));
        // BoxLayout positions children by their alignmentX, so all three labels and the panel
        // share LEFT_ALIGNMENT to line up at the left edge.
        taskNameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        taskIdLabel = new JBLabel("taskId: %s".formatted(state.getTaskInstance().task().id()));
        taskIdLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        exerciseIdLabel = new JBLabel("exerciseId: %s".formatted(state.getTaskInstance().exercise().id()));
        exerciseIdLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    }

    @Override
    public @NotNull JComponent createComponent() {
        var facetPanel = new JPanel();
        // Adds 10 pixels of empty space on every side, scaled by JBUI for the screen's resolution.
        facetPanel.setBorder(new JBEmptyBorder(JBUI.insets(10)));
        facetPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // PAGE_AXIS stacks the labels vertically in the order they are added below.
        facetPanel.setLayout(new BoxLayout(facetPanel, BoxLayout.PAGE_AXIS));

        facetPanel.add(taskNameLabel);
        facetPanel.add(taskIdLabel);
        facetPanel.add(exerciseIdLabel);

        return facetPanel;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Title) String getDisplayName() {
        // The tab title reuses the facet type's display name.
        return SubatoTaskFacetType.FACET_NAME;
    }

    @Override
    public boolean isModified() {
        // TODO: read UI and check if facet state was modified
        return false;
    }

    @Override
    public void apply() throws ConfigurationException {
        // TODO: read UI and store changes to facet state
    }

    @Override
    public void reset() {
        // TODO: reset UI to state of facet
    }
}
