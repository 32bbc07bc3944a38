// Stand-in internals: loading and saving what a project keeps in its folder (the project model).
package standin;

import com.intellij.openapi.project.Project;

final class ProjectState {

    private ProjectState() {
    }

    static void load(Project project) {
        call("load", project);
    }

    static void save(Project project) {
        call("save", project);
    }

    private static void call(String method, Project project) {
        try {
            Class.forName("standin.ProjectModelStore").getMethod(method, Project.class).invoke(null, project);
        } catch (ClassNotFoundException ignored) {
            // no project model store in this build
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
