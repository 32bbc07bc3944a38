/*
 * Fetches data for one task of an exercise from the Subato API, as an application-level IntelliJ
 * service. Both methods build a GET request from the two ids, send it through ApiHttpService with
 * the caller's AuthContext and read the body as a string. The file list is then parsed into
 * FileRef objects by JsonService, while the task content is returned unparsed.
 */
package de.zenbeto.sls.subato.intellij.core.api.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.dto.FileRef;
import de.zenbeto.sls.subato.intellij.core.api.http.ApiHttpService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;

import java.util.List;

@Service
public final class TaskInstanceService {

    public static TaskInstanceService getInstance() {
        return ApplicationManager.getApplication()
                .getService(TaskInstanceService.class);
    }

    public List<FileRef> getFiles(long exerciseId, long taskId, AuthContext ctx) {
        ApiHttpService api = ApiHttpService.getInstance();
        // For example, exercise 3 and task 7 give the path /exercise/3/task/7/files.
        var request = api.get(
                api.url("/exercise/" + exerciseId + "/task/" + taskId + "/files"));
        var response = api.responseAsString(request, ctx);
        var json = JsonService.getInstance();
        return json.parseList(response, FileRef.class);
    }

    public String getTaskContent(long exerciseId, long taskId, AuthContext ctx) {
        ApiHttpService api = ApiHttpService.getInstance();
        var request = api.get(api.url("/exercise/%d/task/%d/content".formatted(exerciseId, taskId)));
        return api.responseAsString(request, ctx);
    }
}
