/*
 * Opens the selected tree node's or list item's web page in a browser. update and actionPerformed
 * both resolve the link from the component the event came from: for a Tree, the value inside the
 * selected node; for a JBList, the selected item. Either is turned into a URL by
 * SubatoFrontendUrlFactory. The action is enabled only while that link is not null, and DumbAware
 * keeps it usable during indexing.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin;

import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.ui.components.JBList;
import com.intellij.ui.treeStructure.Tree;

import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.SubatoFrontendUrlFactory;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

import java.awt.Component;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class ViewInBrowserAction
  extends AnAction
  implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT runs update on a background thread, where the link lookup in update happens on each
    // refresh.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    try {
      String url = getNavigationLink(e);
      BrowserLauncher.getInstance().open(url);
    } catch (Exception ex) {
      // The message returned by ErrorAdvice is not used here. A failure to open the browser does
      // not propagate out of the action.
      ErrorAdvice.handleError(ex);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setText("Im Browser anzeigen");
    e.getPresentation().setIcon(MyIcons.OpenInNewWindow);

    // Enablement depends on the URL factory returning a link for the selected value. With no
    // selection, or with any other component type, the action is disabled.
    e.getPresentation().setEnabled(getNavigationLink(e) != null);
  }

  private String getNavigationLink(@NotNull AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    Component component = PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext);
    SubatoFrontendUrlFactory urlFactory = SubatoFrontendUrlFactory.getInstance();

    if (component instanceof Tree) {
      Tree tree = (Tree) component;
      TreePath path = tree.getSelectionPath();

      if (path == null) {
        return null;
      }

      // Expects each tree node to be a DefaultMutableTreeNode whose user object is an
      // AbstractTreeNode. The link is built from that node's getValue, not from the Swing node
      // itself.
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
      @SuppressWarnings("unchecked")
      AbstractTreeNode<Object> abstractTreeNode = (AbstractTreeNode<Object>) treeNode.getUserObject();
      Object obj = abstractTreeNode.getValue();

      return urlFactory.getUrl(obj);
    }

    if (component instanceof JBList) {
      JBList<?> list = (JBList<?>) component;
      Object obj = list.getSelectedValue();
      // The null check keeps the factory from being called when nothing is selected in the list.
      return obj != null ? urlFactory.getUrl(obj) : null;
    }

    return null;
  }

}
