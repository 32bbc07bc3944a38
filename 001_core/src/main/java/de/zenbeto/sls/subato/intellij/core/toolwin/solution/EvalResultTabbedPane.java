/*
 * Builds the tabs for one evaluation result. A compiler tab appears when compilation data exists,
 * and test-case and execution-output tabs may appear when test data exists. The constructor
 * creates three panels with empty text up front. Each helper adds its own tab and, only for
 * non-empty content, a scroll pane without horizontal scrolling. Tabs appear in the order the
 * helpers run, so a compiler tab, when present, comes first.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import de.zenbeto.sls.subato.intellij.core.api.dto.CompilationResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.EvalResultDetail;
import de.zenbeto.sls.subato.intellij.core.api.dto.Testcase;
import de.zenbeto.sls.subato.intellij.core.common.util.JTextPaneFactory;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

class EvalResultTabbedPane extends JTabbedPane {
    private JBPanelWithEmptyText testCases;
    private JBPanelWithEmptyText compiler;
    private JBPanelWithEmptyText execution;

    public EvalResultTabbedPane(EvalResultDetail evalResult) {
        super();
        testCases = new JBPanelWithEmptyText(new BorderLayout());
        testCases.withEmptyText( "Keine Testfälle vorhanden");
        compiler = new JBPanelWithEmptyText(new BorderLayout());
        compiler.withEmptyText("Keine Ausgabe vorhanden");
        execution = new JBPanelWithEmptyText(new BorderLayout());
        execution.withEmptyText("Keine Ausgabe vorhanden");

        if (evalResult.compilation() != null) {
            updateCompiler(evalResult.compilation());
        }
        if (evalResult.test() != null) {
            updateTestcases(evalResult.test().testsuite().testcases());
            updateExecOutput(evalResult.test().output());
            // The test-case tab is selected, whichever tabs come before it.
            setSelectedComponent(testCases);
        }
    }

    /**
     * The tab is added even for an empty list, so that case shows the panel's empty text.
     * Otherwise one TestcasePanel per test case is stacked vertically.
     */
    private void updateTestcases(List<Testcase> results) {
        addTab("Testfälle", testCases);

        if (!results.isEmpty()) {
            JPanel testcasesPanel = new JPanel();
            testcasesPanel.setLayout(new BoxLayout(testcasesPanel, BoxLayout.Y_AXIS));
            results.stream()
                    .map(TestcasePanel::new)
                    .forEach(testcasesPanel::add);

            JScrollPane scrollPanel = ScrollPaneFactory.createScrollPane(testcasesPanel, true);
            scrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            testCases.add(scrollPanel, BorderLayout.CENTER);
        }
    }

    private void updateCompiler(CompilationResult compilation) {
        // The tab icon shows whether compilation succeeded. The tab is added whenever compilation
        // data exists, and blank output leaves the empty text visible.
        addTab("Compiler", compilation.compiling() ? MyIcons.TestPassed : MyIcons.TestFailed, compiler);
        if (!compilation.output().isBlank()) {
            JTextPane compilationOutputComponent = JTextPaneFactory.readOnly();
            compilationOutputComponent.setText(compilation.output());
            // Pads the text by 10 pixels on every side, scaled through JBUI.
            compilationOutputComponent.setBorder(new JBEmptyBorder(JBUI.insets(10)));

            JScrollPane scrollPanel = ScrollPaneFactory.createScrollPane(compilationOutputComponent, true);
            scrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            compiler.add(scrollPanel, BorderLayout.CENTER);
        }
    }

    /**
     * Unlike the other helpers, the tab is added only when the output has non-whitespace content,
     * so this panel's empty text is never shown in a tab.
     */
    private void updateExecOutput(String execOutput) {
        if (!execOutput.isBlank()) {
            addTab("Ausführung", execution);
            JTextPane executionOutputComponent = JTextPaneFactory.readOnly();
            executionOutputComponent.setText(execOutput);
            executionOutputComponent.setBorder(new JBEmptyBorder(JBUI.insets(10)));

            JScrollPane scrollPanel = ScrollPaneFactory.createScrollPane(executionOutputComponent, true);
            scrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            execution.add(scrollPanel, BorderLayout.CENTER);
        }
    }
}
