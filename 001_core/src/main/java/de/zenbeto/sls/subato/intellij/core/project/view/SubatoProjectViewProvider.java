package de.zenbeto.sls.subato.intellij.core.project.view;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.api.dto.Course;
import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.api.dto.Term;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetState;
import de.zenbeto.sls.subato.intellij.core.project.view.node.CourseNode;
import de.zenbeto.sls.subato.intellij.core.project.view.node.ExerciseNode;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TermNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * This implementation is used to hide the .iml files and other files used by IntelliJ from the user.
 * It also replaces the project directory under the project node with a tree of Term, then Course,
 * then Exercise, then task nodes, built from the facet state of the task modules.
 */
public class SubatoProjectViewProvider implements TreeStructureProvider {

  @NotNull
  @Override
  public Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent, @NotNull Collection<AbstractTreeNode<?>> children, ViewSettings settings) {
    final SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    final SubatoProject subatoProject = subatoProjectService.getSubatoProject(parent.getProject());
    // only modify the project view if the current workspace is a valid subato project
    if(subatoProject != null && subatoProject.isCompatible()) {
      final ArrayList<AbstractTreeNode<?>> nodes = new ArrayList<>();

      for(AbstractTreeNode<?> child : children) {
        VirtualFile file = null;
        if(child instanceof PsiDirectoryNode directoryNode) {
          file = directoryNode.getVirtualFile();
        }

        if(child instanceof PsiFileNode fileNode) {
          file = fileNode.getVirtualFile();
        }

        // Only directory and file nodes carry a file. Any other node keeps file null and is always
        // kept.
        if(file != null && this.hideFile(file)) continue;

        // The project directory itself is dropped; its task modules reappear as task nodes below
        // the term nodes, and everything else in it vanishes from this view.
        if(parent instanceof ProjectViewProjectNode && child instanceof PsiDirectoryNode rootModuleNode) {
          nodes.addAll(createTermNodes(subatoProject, rootModuleNode));
          continue;
        }

        nodes.add(child);
      }

      return nodes;
    }
    // Projects that are not Subato projects, or are incompatible, get their children back
    // unchanged.
    return children;
  }

  /**
   * Tasks are ordered by exercise and task order number. Courses without a term go under a
   * made-up term with id -1, added after the other terms and only when such a course exists.
   */
  private List<TermNode> createTermNodes(SubatoProject subatoProject, PsiDirectoryNode rootModuleNode) {
    final Project project = rootModuleNode.getProject();
    final List<TaskInstanceNode> taskInstanceNodes = new ArrayList<>();
    for(AbstractTreeNode<?> child : rootModuleNode.getChildren()) {
      // Only directories whose module has a task become nodes.
      if(child instanceof PsiDirectoryNode taskModuleNode && taskModuleNode.getVirtualFile() != null) {
        final Module module = ModuleUtilCore.findModuleForFile(taskModuleNode.getVirtualFile(), project);
        final SubatoTaskContext task = module != null ? subatoProject.getTask(module) : null;
        if(task != null) {
          taskInstanceNodes.add(new TaskInstanceNode(project, task, taskModuleNode));
        }
      }
    }
    taskInstanceNodes.sort(Comparator
      .comparing((TaskInstanceNode n) -> n.getValue().getState().getExerciseOrderNumber())
      .thenComparing(n -> n.getValue().getState().getTaskInstanceOrderNumber()));

    final Map<Long, List<TaskInstanceNode>> groupedTaskInstanceNodes = taskInstanceNodes.stream()
      .collect(Collectors.groupingBy(n -> n.getValue().getState().getExerciseId(), LinkedHashMap::new, Collectors.toList()));
    final List<ExerciseNode> exerciseNodes = new ArrayList<>();
    for(List<TaskInstanceNode> group : groupedTaskInstanceNodes.values()) {
      // All tasks of the group share the exercise, so the first one's state describes it.
      final SubatoTaskFacetState state = group.get(0).getValue().getState();
      final Long termId = state.getTermId();
      final Term term = termId != null ? new Term(termId, state.getTermName()) : null;
      final Exercise exercise = new Exercise();
      exercise.setId(state.getExerciseId());
      exercise.setName(state.getExerciseName());
      exercise.setOrderNumber(state.getExerciseOrderNumber());
      exercise.setCourse(new Course(state.getCourseId(), state.getCourseName(), null, term));
      exerciseNodes.add(new ExerciseNode(project, exercise, group));
    }

    final Map<Long, List<ExerciseNode>> groupedExerciseNodes = exerciseNodes.stream()
      .collect(Collectors.groupingBy(n -> n.getValue().getCourse().id(), LinkedHashMap::new, Collectors.toList()));
    final List<CourseNode> courseNodes = new ArrayList<>();
    for(List<ExerciseNode> group : groupedExerciseNodes.values()) {
      courseNodes.add(new CourseNode(project, group.get(0).getValue().getCourse(), group));
    }

    final Map<Long, List<CourseNode>> groupedCourseNodes = courseNodes.stream()
      .filter(n -> n.getValue().term() != null)
      .collect(Collectors.groupingBy(n -> n.getValue().term().id(), LinkedHashMap::new, Collectors.toList()));
    final List<TermNode> termNodes = new ArrayList<>();
    for(List<CourseNode> group : groupedCourseNodes.values()) {
      termNodes.add(new TermNode(project, group.get(0).getValue().term(), group));
    }

    final List<CourseNode> courseNodesWithoutTerm = courseNodes.stream()
      .filter(n -> n.getValue().term() == null)
      .toList();
    if(!courseNodesWithoutTerm.isEmpty()) {
      termNodes.add(new TermNode(project, new Term(-1L, "Permanent"), courseNodesWithoutTerm));
    }
    return termNodes;
  }

  /**
   * Names are matched exactly and case-sensitively at every depth, so any folder called out, lib
   * or .idea is hidden, not only the root one. An "IML" extension is not hidden.
   */
  private boolean hideFile(VirtualFile file) {
    final List<String> ignoredExtensions = List.of("iml");
    final List<String> ignoredNames = List.of("out", "lib", ".idea");

    return (file.getExtension() != null && ignoredExtensions.contains(file.getExtension()) ||
      (ignoredNames.contains(file.getName())));
  }
}
