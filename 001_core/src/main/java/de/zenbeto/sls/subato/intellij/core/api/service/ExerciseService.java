/*
 * Loads exercises from the API and optionally adds their task instances. getExercises lists a
 * course's exercises, then fetches each one's task instances, can keep only plugin-supported
 * tasks, and can drop exercises left without any. getExercise fetches a single exercise and turns
 * a 404 into ExerciseNotFoundException. Every request goes through ApiHttpService with the
 * caller's AuthContext, and JsonService parses the responses.
 */
package de.zenbeto.sls.subato.intellij.core.api.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.dto.Course;
import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.api.dto.TaskInstance;
import de.zenbeto.sls.subato.intellij.core.api.exceptions.ExerciseNotFoundException;
import de.zenbeto.sls.subato.intellij.core.api.http.ApiHttpService;
import de.zenbeto.sls.subato.intellij.core.api.http.HttpResponseException;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;

import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;

@Service
public final class ExerciseService {

  public static ExerciseService getInstance() {
    return ApplicationManager.getApplication().getService(ExerciseService.class);
  }

  public List<Exercise> getExercises(Course course, GetExercisesOptions options, AuthContext ctx) {
    return getExercises(course.id(), options, ctx);
  }

  public List<Exercise> getExercises(long courseId, GetExercisesOptions options, AuthContext ctx) {
    ApiHttpService api = ApiHttpService.getInstance();
    URIBuilder url = api.url("/exercise")
        .addParameter("courseId", String.valueOf(courseId));
    HttpGet request = api.get(url);
    String response = api.responseAsString(request, ctx);
    JsonService json = JsonService.getInstance();
    List<Exercise> exercises = json.parseList(response, Exercise.class);
    // Costs one extra request per exercise: a course with 5 exercises makes 6 requests in total.
    if (options.includeTaskInstances()) {
      for (Exercise exercise : exercises) {
        List<TaskInstance> taskInstances = getTaskInstances(exercise.getId(), ctx);
        // Only takes effect when task instances are loaded, since the filter runs inside this
        // branch.
        if (options.onlySupported()) {
          // Stream.toList yields an unmodifiable list, so the exercise receives a read-only task
          // list.
          List<TaskInstance> supportedTaskInstances = taskInstances.stream()
              .filter(ti -> ti.getTask().supportedByEclipsePlugin())
              .toList();
          exercise.setTaskInstances(supportedTaskInstances);
        } else {
          exercise.setTaskInstances(taskInstances);
        }
      }
    }
    // Runs after the supported-task filter, so an exercise with 3 tasks, none supported, ends up
    // empty and is removed.
    if (options.removeEmpty()) {
      exercises = exercises.stream()
          .filter(exercise -> exercise.getTaskInstances().size() != 0)
          .toList();
    }
    return exercises;
  }

  public Exercise getExercise(long exerciseId, GetExerciseOptions options, AuthContext ctx) {
    ApiHttpService api = ApiHttpService.getInstance();
    // The task-instance request is inside the try, so a 404 from it is also reported as
    // ExerciseNotFoundException.
    try {
      URIBuilder uri = api.url("/exercise/" + exerciseId);
      HttpGet request = api.get(uri);
      String response = api.responseAsString(request, ctx);
      JsonService json = JsonService.getInstance();
      Exercise exercise = json.parse(response, Exercise.class);
      if (options.includeTaskInstances()) {
        List<TaskInstance> taskInstances = getTaskInstances(exercise.getId(), ctx);
        exercise.setTaskInstances(taskInstances);
      }
      return exercise;
    } catch (HttpResponseException ex) {
      // Any other HTTP status is rethrown unchanged; only HttpResponseException is caught here.
      if (ex.getStatusCode() == 404) {
        throw new ExerciseNotFoundException(ex);
      } else {
        throw ex;
      }
    }
  }

  /**
   * Both getExercises and getExercise use this helper for their per-exercise task request.
   */
  private List<TaskInstance> getTaskInstances(long exerciseId, AuthContext ctx) {
    ApiHttpService api = ApiHttpService.getInstance();
    URIBuilder url = api.url("/exercise/" + exerciseId + "/task");
    HttpGet request = api.get(url);
    String response = api.responseAsString(request, ctx);
    JsonService json = JsonService.getInstance();
    return json.parseList(response, TaskInstance.class);
  }
}
