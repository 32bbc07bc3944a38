package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.util.treeView.AbstractTreeStructureBase;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes.TermNode;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A subato tree structure which is used for presenting exercise and task instances to the user.
 */
class SubatoTaskTreeStructure extends AbstractTreeStructureBase {
    @NotNull
    private final TermNode rootElement;

    /**
     * @param project     The project this tree structure belongs to
     * @param rootElement The object that will be presented as a root of this tree structure
     */
    public SubatoTaskTreeStructure(Project project, TermNode rootElement) {
        super(project);
        this.rootElement = rootElement;
    }

    /**
     * No providers, so the children come from the nodes exactly as they return them.
     */
    @Override
    public List<TreeStructureProvider> getProviders() {
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public Object getRootElement() {
        return this.rootElement;
    }

    /**
     * The tree is read-only, so there is never anything to commit.
     */
    @Override
    public void commit() {
    }

    @Override
    public boolean hasSomethingToCommit() {
        return false;
    }

}
