/*
 * Builds links into the Subato web frontend by appending a resource path to the configured
 * frontendUrl, which is read from ConfigService afresh for each link. getUrl chooses the path by
 * the runtime type of the object (course, exercise, task instance or solution).
 */
package de.zenbeto.sls.subato.intellij.core.common;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.dto.Course;
import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.api.dto.Task;
import de.zenbeto.sls.subato.intellij.core.api.dto.TaskInstance;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;

@Service
public final class SubatoFrontendUrlFactory {
    public static SubatoFrontendUrlFactory getInstance() {
        return ApplicationManager.getApplication()
                .getService(SubatoFrontendUrlFactory.class);
    }

    /**
     * Any other type ends in a RuntimeException that names its class.
     */
    public String getUrl(Object obj) {
        if (obj instanceof Course course) {
            return buildUrl("course/%s".formatted(course.id()));
        } else if (obj instanceof Exercise exercise) {
            return buildUrl("exercises/%s".formatted(exercise.getId()));
        } else if (obj instanceof TaskInstance taskInstance) {
            Exercise taskExercise = taskInstance.getExercise();
            Task task = taskInstance.getTask();
            // A task instance links to the task page under its exercise and needs both ids.
            return getTaskUrl(taskExercise.getId(), task.id());
        } else if (obj instanceof Solution solution) {
            return buildUrl("solutions/%s".formatted(solution.id()));
        }

        throw new RuntimeException(
                "Could not generate url, object of type %s is not supported".formatted(
                        obj.getClass().getName()
                )
        );
    }

    public String getTaskUrl(long exerciseId, long taskId) {
        // For example, exercise 12 and task 3 with base B give B/exercises/12/tasks/3.
        return buildUrl("exercises/%s/tasks/%s".formatted(exerciseId, taskId));
    }

    public String getProfileUrl() {
        return buildUrl("profile");
    }

    private String buildUrl(String path) {
        ConfigService configService = ConfigService.getInstance();
        String baseUrl = configService.getConfig().subato().frontendUrl();
        // Exactly one slash is inserted between base and path, so the configured base is expected
        // to have no trailing slash.
        return "%s/%s".formatted(baseUrl, path);
    }
}
