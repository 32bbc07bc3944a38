/*
 * Submits solution files and decides whether a user may still submit for a task. submit sends a
 * multipart POST carrying the file and a JSON description of the solution, and parses the returned
 * Solution. attemptsExceeded combines ExerciseService, PrincipalService and the two submission
 * lookups here. It reports false when not authenticated, true once the due date has passed, and
 * otherwise compares used attempts with the task's limit.
 */
package de.zenbeto.sls.subato.intellij.core.api.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.dto.AttemptCount;
import de.zenbeto.sls.subato.intellij.core.api.dto.Client;
import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.api.dto.SubmitFileSolutionDto;
import de.zenbeto.sls.subato.intellij.core.api.dto.TaskInstance;
import de.zenbeto.sls.subato.intellij.core.api.http.ApiHttpService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;

import java.time.LocalDateTime;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

@Service
public final class SubmissionService {

  public static SubmissionService getInstance() {
    return ApplicationManager.getApplication().getService(SubmissionService.class);
  }

  public Solution submit(SubmitSolutionRequest request, AuthContext ctx) {
    // Builds the solution metadata from the request; the client field is always set to IdeaPlugin.
    SubmitFileSolutionDto submitFileSolutionDto = new SubmitFileSolutionDto(
        request.getExerciseId(),
        request.getTaskId(),
        request.getOptions().getComment(),
        request.getOptions().isLateSubmission(),
        Client.IdeaPlugin
    );
    ApiHttpService api = ApiHttpService.getInstance();
    URIBuilder url = api.url("/solution/submit");
    HttpPost httpRequest = api.post(url);
    MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create()
        .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    JsonService json = JsonService.getInstance();
    // The file part keeps the request's content type and file name, next to a text part holding
    // the serialized metadata.
    multipartEntityBuilder.addBinaryBody("file", request.getFile().content(),
        ContentType.create(request.getFile().contentType()), request.getFile().fileName());
    multipartEntityBuilder.addTextBody("solution", json.write(submitFileSolutionDto));
    httpRequest.setEntity(multipartEntityBuilder.build());
    String response = api.responseAsString(httpRequest, ctx);
    return json.parse(response, Solution.class);
  }

  public Long getSubmissionId(long exerciseId, long userId, AuthContext ctx) {
    ApiHttpService api = ApiHttpService.getInstance();
    URIBuilder url = api.url("/submission")
        .addParameter("exerciseId", String.valueOf(exerciseId))
        .addParameter("userId", String.valueOf(userId));
    HttpGet request = api.get(url);
    String response = api.responseAsString(request, ctx);
    JsonService json = JsonService.getInstance();
    Solution[] submissions = json.parse(response, Solution[].class);
    // Only the first matching submission is used; an empty result yields null rather than an
    // exception.
    return submissions.length > 0 ? submissions[0].id() : null;
  }

  public long getAttempts(long submissionId, AuthContext ctx) {
    ApiHttpService api = ApiHttpService.getInstance();
    URIBuilder url = api.url("/submission/" + submissionId);
    HttpGet request = api.get(url);
    String response = api.responseAsString(request, ctx);
    JsonService json = JsonService.getInstance();
    // Counts attempts as the length of the returned attempts array, e.g. three entries give 3.
    return json.parse(response, AttemptCount.class).attempts().length;
  }

  public boolean attemptsExceeded(long exerciseId, long taskId, AuthContext ctx) {
    // Without authentication none of the lookups below can run, so the limit is reported as not
    // exceeded.
    if (!ctx.isAuthenticated()) {
      return false;
    }

    ExerciseService exerciseService = ExerciseService.getInstance();
    Exercise exercise = exerciseService.getExercise(
      exerciseId,
      new GetExerciseOptions().includeTaskInstances(true),
      ctx
    );
    // A passed deadline counts as exceeded whatever the attempt count; a null due date means no
    // deadline check.
    if (exercise.getDueTo() != null && exercise.getDueTo().isBefore(LocalDateTime.now())) {
      return true;
    }
    TaskInstance taskInstance = exercise.getTaskInstanceForTask(taskId);

    PrincipalService principalService = PrincipalService.getInstance();
    long userId = principalService.getPrincipal(ctx).getId();

    Long submissionId = getSubmissionId(exercise.getId(), userId, ctx);
    // A user with no submission yet has used 0 attempts, which skips the second request.
    long attempts = submissionId != null ? getAttempts(submissionId, ctx) : 0;

    // With a limit of 3, two attempts give false and three give true.
    return attempts >= taskInstance.getTask().attempts();
  }
}
