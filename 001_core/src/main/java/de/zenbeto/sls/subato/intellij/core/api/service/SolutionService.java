/*
 * Application-wide service for reading solutions. getSolutions builds a /solution query from the
 * ids plus the optional paging and sorting values, and getSolution fetches the details of one
 * solution by its id. Both send GET requests through ApiHttpService with the caller's AuthContext
 * and parse the text answer with JsonService. No state is kept between calls.
 */
package de.zenbeto.sls.subato.intellij.core.api.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.dto.Page;
import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.api.dto.SolutionDetail;
import de.zenbeto.sls.subato.intellij.core.api.http.ApiHttpService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;

import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;

@Service
public final class SolutionService {

  public static SolutionService getInstance() {
    return ApplicationManager.getApplication().getService(SolutionService.class);
  }

  /**
   * Loads one page of the caller's solutions to a task, e.g.
   * "/solution?exerciseId=1&taskId=2&page=1&size=40&sort=submittedAt,desc".
   */
  public Page<Solution> getSolutions(long exerciseId, long taskId, GetSolutionsOptions options, AuthContext ctx) {
    ApiHttpService api = ApiHttpService.getInstance();
    URIBuilder url = api.url("/solution")
        .addParameter("exerciseId", String.valueOf(exerciseId))
        .addParameter("taskId", String.valueOf(taskId));
    // options itself must not be null; only its individual values may be.
    if (options.getPage() != null) {
      url.addParameter("page", String.valueOf(options.getPage()));
    }
    if (options.getPageSize() != null) {
      url.addParameter("size", String.valueOf(options.getPageSize()));
    }
    if (options.getSort() != null) {
      // E.g. Sort.submittedAt().setDescending(true) gives sort=submittedAt,desc, and with
      // descending left false it gives submittedAt,asc.
      url.addParameter("sort", "%s,%s".formatted(options.getSort().getProperty(), options.getSort().isDescending() ? "desc" : "asc"));
    }
    HttpGet request = api.get(url);
    String response = api.responseAsString(request, ctx);
    JsonService json = JsonService.getInstance();
    // The raw page holds its content as maps, which are read again as solutions.
    Page<?> page = json.parse(response, Page.class);
    List<Solution> solutions = json.parseList(json.write(page.content()), Solution.class);
    // Every paging field is copied from the raw page unchanged; only content is replaced by the
    // typed list.
    return new Page<>(page.totalPages(), page.totalElements(), page.size(), solutions, page.number(), page.sort(),
        page.pageable(), page.numberOfElements(), page.first(), page.last(), page.empty());
  }

  /**
   * Fetches the details of one solution from /solution/{solutionId} and parses them as
   * SolutionDetail.
   */
  public SolutionDetail getSolution(long solutionId, AuthContext ctx) {
    ApiHttpService api = ApiHttpService.getInstance();
    URIBuilder url = api.url("/solution/" + solutionId);
    HttpGet request = api.get(url);
    String response = api.responseAsString(request, ctx);
    JsonService json = JsonService.getInstance();
    return json.parse(response, SolutionDetail.class);
  }
}
