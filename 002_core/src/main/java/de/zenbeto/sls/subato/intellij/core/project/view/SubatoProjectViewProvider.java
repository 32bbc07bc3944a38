/*
 * Reshapes the IDE project tree for compatible Subato projects. At the project root, the first
 * directory child is replaced by a hierarchy built from the task modules beneath it. Each task
 * module directory becomes a task instance node. These nodes are grouped by exercise id, the
 * exercise nodes by course id, and the course nodes by term id, with term-less courses collected
 * under one synthetic "Permanent" term. For every node of a compatible project, children named out
 * or .idea and files with the iml extension are then filtered out. Without a Subato project, or
 * with an incompatible one, the children come back unchanged.
 */
package de.zenbeto.sls.subato.intellij.core.project.view;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.task.state.Course;
import de.zenbeto.sls.subato.intellij.core.project.task.state.Exercise;
import de.zenbeto.sls.subato.intellij.core.project.task.state.TaskInstance;
import de.zenbeto.sls.subato.intellij.core.project.task.state.Term;
import de.zenbeto.sls.subato.intellij.core.project.view.node.CourseNode;
import de.zenbeto.sls.subato.intellij.core.project.view.node.ExerciseNode;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TermNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class SubatoProjectViewProvider implements TreeStructureProvider {

    private static final Logger LOG = Logger.getInstance(SubatoProjectViewProvider.class);

    /**
     * Only the root project node gets regrouped; for any other node the incoming children pass
     * through and only the hidden entries are removed.
     */
    @NotNull
    @Override
    public Collection<AbstractTreeNode<?>> modify(
        @NotNull AbstractTreeNode<?> parent,
        @NotNull Collection<AbstractTreeNode<?>> children,
        ViewSettings settings
    ) {

        Project project = parent.getProject();
        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();

        SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);

        // Returns before the hiding step, so out, .idea and iml entries stay visible in non-Subato
        // projects.
        if (subatoProject == null || !subatoProject.isCompatible()) {
            return children;
        }

        LOG.debug("modify: subato project");

        List<AbstractTreeNode<?>> modifiedChildren = new ArrayList<>();

        // Works on a copy, so the collection passed in is never changed.
        modifiedChildren.addAll(children);

        // Treeview will be modified for root project node only
        if (parent instanceof ProjectViewProjectNode) {

            // Takes the first directory child as the root module; any further directory children
            // stay as ordinary nodes.
            PsiDirectoryNode rootModuleNode = (PsiDirectoryNode) children
                .stream()
                .filter(c -> c instanceof PsiDirectoryNode)
                .findFirst()
                .orElse(null);

            if (rootModuleNode != null) {

                // The root directory disappears from the tree, and any of its children that are
                // not recognized task modules disappear with it.
                modifiedChildren.remove(rootModuleNode);

                List<TaskInstanceNode> taskInstanceNodes = new ArrayList<>();

                // Resolve all task instance nodes
                for (AbstractTreeNode<?> child : rootModuleNode.getChildren()) {
                    // A direct subdirectory becomes a task node only if it has a virtual file,
                    // belongs to a module, and that module has a task context.
                    if (child instanceof PsiDirectoryNode taskModuleNode) {
                        VirtualFile file = taskModuleNode.getVirtualFile();
                        if (file != null) {
                            Module module = ModuleUtilCore.findModuleForFile(file, project);
                            if (module != null) {
                                SubatoTaskContext task = subatoProject.getTask(module);
                                if (task != null) {
                                    taskInstanceNodes.add(new TaskInstanceNode(
                                        project,
                                        task.getState().getTaskInstance(),
                                        module,
                                        taskModuleNode,
                                        settings
                                    ));
                                }
                            }
                        }
                    }
                }

                // Group task instance nodes by exercise

                Map<Long, List<TaskInstanceNode>> groupedTaskInstanceNodes =
                    taskInstanceNodes
                        .stream()
                        .collect(Collectors.groupingBy(w -> ((TaskInstance) w.getValue()).exercise().id()));

                List<ExerciseNode> exerciseNodes = new ArrayList<>();

                for (Map.Entry<Long, List<TaskInstanceNode>> group : groupedTaskInstanceNodes.entrySet()) {
                    // Every list from groupingBy has at least one element, so get(0) never fails;
                    // the first node's Exercise record stands for the whole group.
                    Exercise exercise = ((TaskInstance) group.getValue().get(0).getValue()).exercise();

                    ExerciseNode exerciseNode = new ExerciseNode(
                        parent.getProject(),
                        exercise,
                        group.getValue(),
                        settings
                    );

                    exerciseNodes.add(exerciseNode);
                }

                // Group exercise nodes by course

                Map<Long, List<ExerciseNode>> groupedExerciseNodes = exerciseNodes
                    .stream()
                    .collect(Collectors.groupingBy(n -> ((Exercise) n.getValue()).course().id()));

                List<CourseNode> courseNodes = new ArrayList<>();

                for (Map.Entry<Long, List<ExerciseNode>> group : groupedExerciseNodes.entrySet()) {
                    // As with exercises, the first exercise's Course record represents all
                    // exercises that share this course id.
                    Course course = ((Exercise) group.getValue().get(0).getValue()).course();

                    CourseNode courseNode = new CourseNode(
                        parent.getProject(),
                        course,
                        group.getValue(),
                        settings
                    );

                    courseNodes.add(courseNode);
                }

                // Group (term aware) course nodes by term
                Map<Long, List<CourseNode>> groupedCourseNodes = courseNodes
                    .stream()
                    // just term courses
                    .filter(n -> ((Course) n.getValue()).term() != null)
                    .collect(Collectors.groupingBy(n -> ((Course) n.getValue()).term().id()));

                // Term nodes are appended after the remaining original children. groupingBy
                // collects into a HashMap, so the order of term nodes is not defined. For example,
                // two courses with term id 7 share one term node.
                for (Map.Entry<Long, List<CourseNode>> group : groupedCourseNodes.entrySet()) {
                    Term term = ((Course) group.getValue().get(0).getValue()).term();

                    TermNode termNode = new TermNode(parent.getProject(), term, group.getValue(), settings);

                    modifiedChildren.add(termNode);
                }

                // Permanent courses
                List<CourseNode> courseNodesWithoutTerm = courseNodes
                    .stream()
                    .filter(n -> ((Course) n.getValue()).term() == null)
                    .toList();

                // Courses whose term is null share one node with id -1 and the name Permanent,
                // added after the term nodes and only when such courses exist.
                if (!courseNodesWithoutTerm.isEmpty()) {
                    TermNode termNode = new TermNode(
                        parent.getProject(),
                        new Term(-1L, "Permanent"),
                        courseNodesWithoutTerm,
                        settings
                    );

                    modifiedChildren.add(termNode);
                }

            }
        }

        // Hiding is applied to the children of every node in a compatible project, not just the
        // root.
        return modifiedChildren.stream().filter(c -> !hideFile(c)).toList();
    }

    /**
     * Only PSI directory and file nodes are checked; any other node, or one without a virtual
     * file, is kept.
     */
    private boolean hideFile(AbstractTreeNode<?> child) {

        VirtualFile file = null;

        if (child instanceof PsiDirectoryNode directoryNode) {
            file = directoryNode.getVirtualFile();
        }

        if (child instanceof PsiFileNode fileNode) {
            file = fileNode.getVirtualFile();
        }

        if (file == null) {
            return false;
        }

        List<String> ignoredExtensions = List.of("iml");

        // Names match exactly and case-sensitively, so a directory named out is hidden but one
        // named Out is not.
        List<String> ignoredNames = List.of("out", ".idea");

        // getExtension is null for names without an extension, and contains(null) on a List.of
        // list throws, so the null check must come first; module.iml is hidden by its extension.
        return (file.getExtension() != null && ignoredExtensions.contains(file.getExtension())) || ignoredNames.contains(file.getName());
    }
}
