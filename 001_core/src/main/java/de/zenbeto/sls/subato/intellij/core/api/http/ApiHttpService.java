/*
 * Builds JSON requests against the configured API base URL and sends them with Apache HttpClient.
 * A caller makes a URIBuilder with url, turns it into a GET or POST with get or post, then passes
 * it with an AuthContext to response or responseAsString. Before sending, configureRequest sets
 * the standard headers, plus a bearer token when the context is authenticated. Each call to
 * response builds a new client with the configured timeouts. The returned Response owns both that
 * client and the HTTP response, so the caller must close it; for failing statuses it is closed
 * here before HttpResponseException is thrown.
 */
package de.zenbeto.sls.subato.intellij.core.api.http;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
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

@Service
public final class ApiHttpService {

    public static ApiHttpService getInstance() {
        return ApplicationManager.getApplication().getService(ApiHttpService.class);
    }

    /**
     * setPath replaces any path already in the configured apiUrl rather than appending to it. A
     * malformed apiUrl surfaces as an unchecked RuntimeException.
     */
    public URIBuilder url(String url) {
        try {
            ConfigService configService = ConfigService.getInstance();
            return new URIBuilder(configService.getConfig().subato().apiUrl()).setPath(url);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Query parameters added to the builder before this call become part of the request URI; a
     * URISyntaxException is rethrown unchecked.
     */
    public HttpGet get(URIBuilder uriBuilder) {
        try {
            return new HttpGet(uriBuilder.build());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The entity is not set here, so a caller attaches the body before passing the request to
     * response.
     */
    public HttpPost post(URIBuilder uriBuilder) {
        try {
            return new HttpPost(uriBuilder.build());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * response calls this once per send. Accept, API-Version and Content-Type use setHeader and so
     * replace earlier values, while Authorization is added only for an authenticated context.
     */
    private void configureRequest(HttpUriRequest request, AuthContext ctx) {
        request.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
        request.setHeader(CustomHttpHeaderConstants.API_VERSION, ApiConstants.API_VERSION);

        // A multipart entity carries its own Content-Type, including the boundary, so forcing the
        // JSON type here would make the body unreadable by the server.
        if (!isMultipartRequest(request))
            request.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());

        if (ctx.isAuthenticated())
            request.addHeader(HttpHeaders.AUTHORIZATION, "Bearer " + ctx.token().getAccessToken());
    }

    /**
     * Only a POST whose entity is already set and declares a content type containing
     * "multipart/form" counts as multipart; every GET returns false.
     */
    private boolean isMultipartRequest(HttpUriRequest request) {
        if (request instanceof HttpPost req) {
            HttpEntity entity = req.getEntity();
            return entity != null && entity.getContentType() != null && entity.getContentType().getValue().contains("multipart/form");
        }
        return false;
    }

    /**
     * Runs the request and returns an open Response for statuses up to 299; the caller closes it,
     * as responseAsString does.
     */
    public Response response(HttpUriRequest request, AuthContext ctx) {
        configureRequest(request, ctx);

        try {
            ConfigService configService = ConfigService.getInstance();
            // The timeout is configured in seconds and multiplied to milliseconds, so 30 becomes
            // 30000 ms for connecting, waiting for a pooled connection and reading the socket.
            int timeout = configService.getConfig().subato().timeout();
            CloseableHttpClient client = HttpClients
                .custom()
                .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(timeout * 1000)
                    .setConnectionRequestTimeout(timeout * 1000)
                    .setSocketTimeout(timeout * 1000)
                    .build())
                .build();
            CloseableHttpResponse httpResponse;
            try {
                httpResponse = client.execute(request);
            } catch (IOException e) {
                // No response owns the client yet, so it is closed here.
                client.close();
                throw e;
            }
            Response response = new Response(client, httpResponse);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Any status of 300 or more is treated as failure: 200 and 204 return normally, while
            // 301 or 404 take this branch.
            if (statusCode > 299) {
                String url = request.getURI().toString();
                JsonService json = JsonService.getInstance();
                ErrorResponse errorResponse = null;
                try {
                    // An empty or non-JSON error body is ignored, leaving errorResponse null in
                    // the thrown exception.
                    errorResponse = json.parse(response.asString(), ErrorResponse.class);
                } catch (Exception ignored) {
                }
                // The caller gets no response to close, so response and client are closed here.
                response.close();
                throw new HttpResponseException(url, statusCode, errorResponse);
            }
            return response;
        } catch (IOException e) {
            // I/O failures from executing or closing are wrapped unchecked; HttpResponseException
            // is already unchecked and passes through unwrapped.
            throw new ApiCommunicationException(e);
        }
    }

    /**
     * Reads the whole body and then closes the response and client through try-with-resources, so
     * the client never outlives the call.
     */
    public String responseAsString(HttpUriRequest request, AuthContext ctx) {
        try (Response response = response(request, ctx)) {
            return response.asString();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Pairs the per-request client with its response so that one close releases both.
     */
    public static record Response(CloseableHttpClient client, CloseableHttpResponse response) implements AutoCloseable {

        public HttpEntity asEntity() {
            return response.getEntity();
        }

        public String asString() {
            try {
                // EntityUtils uses the charset from the response's Content-Type when one is given
                // and falls back to UTF-8 only otherwise.
                return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void close() throws IOException {
            // The response is closed before the client that produced it.
            response.close();
            client.close();
        }

    }

}
