/*
 * Builds, sends and closes HTTP requests to the configured API with Apache HttpClient. A caller
 * takes a URIBuilder from url, turns it into a GET or POST with get or post, and passes it with an
 * AuthContext to response. response adds the standard headers, runs the request on a fresh client
 * with the configured timeout and turns status codes above 299 into ApiResponseException. A
 * successful Response keeps both the client and the HTTP response open, so the caller must close
 * it; responseAsString does this for callers that only need the body text.
 */
package de.zenbeto.sls.subato.intellij.core.api.http;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.PluginConstants;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Service to make HTTP requests to Subato's API.
 *
 */
@Service
public final class ApiHttpService {

  /**
   * configureRequest sends this header name and value with every request.
   */
  public static final String HEADER_API_VERSION = "API-Version";
  public static final String API_VERSION = "4.0.0";

  public static ApiHttpService getInstance() {
    return ApplicationManager.getApplication().getService(ApiHttpService.class);
  }

  /**
   * setPath replaces whatever path the configured base URL has, so the argument must be the full
   * path from the root: with a base path of /api and an argument of /tasks the result is /tasks,
   * not /api/tasks.
   */
  public URIBuilder url(String url) {
    try {
      var configService = ConfigService.getInstance();
      return new URIBuilder(configService.getConfig().subato().apiUrl()).setPath(url);
    } catch (URISyntaxException e) {
      // A malformed configured base URL fails here as an unchecked exception, before any request
      // is built.
      throw new RuntimeException(e);
    }
  }

  /**
   * build can still fail if parameters added to the builder form an invalid URI, and that failure
   * is wrapped the same way as in url.
   */
  public HttpGet get(URIBuilder uriBuilder) {
    try {
      return new HttpGet(uriBuilder.build());
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
  }

  public HttpPost post(URIBuilder uriBuilder) {
    try {
      return new HttpPost(uriBuilder.build());
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Runs inside response, so a POST entity must be attached before response is called, or the
   * multipart check finds no entity and a JSON Content-Type is forced.
   */
  private void configureRequest(HttpUriRequest request, AuthContext ctx) {
    request.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
    request.setHeader(HEADER_API_VERSION, API_VERSION);
    request.setHeader(
        "User-Agent",
        "%s/%s".formatted(PluginConstants.USER_AGENT_ID, PluginConstants.PLUGIN_VERSION)
    );
    // For a multipart POST no header is set, so the entity's own multipart Content-Type, with its
    // boundary, is the one that gets sent.
    if (!isMultipartRequest(request)) {
      request.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
    }

    // Without authentication the request goes out with no Authorization header at all.
    if (ctx.isAuthenticated()) {
      request.addHeader(
          "Authorization",
          "Bearer " + ctx.token().getAccessToken()
      );
    }
  }

  /**
   * Only a POST is checked for a body here, and any Content-Type containing multipart/form
   * matches, for example multipart/form-data with a boundary parameter.
   */
  private boolean isMultipartRequest(HttpUriRequest request) {
    if (request instanceof HttpPost req) {
      var entity = req.getEntity();
      return entity != null
          && entity.getContentType() != null
          && entity.getContentType().getValue().contains("multipart/form");
    }
    return false;
  }

  public Response response(
      HttpUriRequest request,
      AuthContext ctx
  ) {
    configureRequest(request, ctx);

    try {
      var configService = ConfigService.getInstance();
      // The configured value is multiplied by 1000 because RequestConfig takes milliseconds, so 30
      // becomes 30000 ms for connecting, for getting a pooled connection and for each socket read.
      var timeout = configService.getConfig().subato().timeout();

      // A new client is built on every call and handed to the Response, so closing the Response
      // also releases the client.
      var client = HttpClients
          .custom()
          .setDefaultRequestConfig(
              RequestConfig.custom()
                  .setConnectTimeout(timeout * 1000)
                  .setConnectionRequestTimeout(timeout * 1000)
                  .setSocketTimeout(timeout * 1000)
                  .build()
          )
          .build();
      CloseableHttpResponse httpResponse;
      try {
        httpResponse = client.execute(request);
      } catch (IOException e) {
        // No Response owns the client yet, so it is closed here.
        client.close();
        throw e;
      }
      var response = new Response(client, httpResponse);

      var statusCode = httpResponse.getStatusLine().getStatusCode();
      // Any status above 299 counts as failure, so an unfollowed 304 is treated the same as a 404
      // or 500.
      if (statusCode > 299) {
        var url = request.getURI().toString();
        var json = JsonService.getInstance();
        ErrorResponse errorResponse = null;
        // The error body may be empty or may not be JSON; any parse failure is ignored, and the
        // exception then carries a null errorResponse.
        try {
          errorResponse = json.parse(response.asString(), ErrorResponse.class);
        } catch (Exception e) {
        }

        // The caller gets no Response to close, so response and client are closed here.
        response.close();
        throw new ApiResponseException(url, statusCode, errorResponse);
      }
      return response;
    } catch (IOException e) {
      // Transport failures, including an IOException while closing on the error path, become
      // ApiCommunicationException and stay separate from API error statuses.
      throw new ApiCommunicationException(e);
    }
  }

  /**
   * try-with-resources closes the response and the client after the body is read; only an
   * IOException from close reaches the catch, since response and asString already wrap their own.
   */
  public String responseAsString(HttpUriRequest request, AuthContext ctx) {
    try (var response = response(request, ctx)) {
      return response.asString();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Pairs the HTTP response with the client that produced it, so that both are released together.
   */
  public record Response(CloseableHttpClient client, CloseableHttpResponse response) implements AutoCloseable {
    public HttpEntity asEntity() {
      return response.getEntity();
    }

    public String asString() {
      try {
        // EntityUtils.toString reads the content stream to its end, so on a streamed body the text
        // is available only once and the content of asEntity is used up afterwards.
        return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public void close() throws IOException {
      // The response is closed first, then the client that owns its connection.
      response.close();
      client.close();
    }
  }
}
