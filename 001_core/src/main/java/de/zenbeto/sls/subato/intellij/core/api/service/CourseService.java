/*
 * Application-wide service that requests the courses of a term through ApiHttpService and maps the
 * JSON answer with JsonService. It keeps no state, and each call builds a new request
 * authenticated by the given context.
 */
package de.zenbeto.sls.subato.intellij.core.api.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.dto.Course;
import de.zenbeto.sls.subato.intellij.core.api.dto.Term;
import de.zenbeto.sls.subato.intellij.core.api.http.ApiHttpService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;

import java.util.List;

@Service
public final class CourseService {

    public static CourseService getInstance() {
        return ApplicationManager.getApplication()
                .getService(CourseService.class);
    }

    /**
     * Loads the courses of one term from /term/{termId}/course and parses the JSON array response
     * into Course objects.
     */
    public List<Course> getCourses(Term term, AuthContext ctx) {
        ApiHttpService api = ApiHttpService.getInstance();
        // Only the term's id is used; e.g. id 7 gives the path /term/7/course.
        var url = api.url("/term/" + term.id() + "/course");
        var request = api.get(url);
        var response = api.responseAsString(request, ctx);
        var json = JsonService.getInstance();
        // The answer must be a JSON array. An empty array yields an empty list, and anything else
        // makes JsonService throw a RuntimeException.
        return json.parseList(response, Course.class);
    }
}
