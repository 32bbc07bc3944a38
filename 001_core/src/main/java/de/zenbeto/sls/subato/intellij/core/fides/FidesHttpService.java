/*
 * Builds POST requests to the research data backend named in the configuration, sends them, and
 * returns the response body as text. A caller gets a URIBuilder from url, turns it into a request
 * with post, and passes that request to responseAsString. responseAsString opens a new HTTP client
 * for each call, using the configured timeout, and closes it together with the response. The
 * service is an application-level singleton reached through getInstance, and it keeps no state of
 * its own.
 */
package de.zenbeto.sls.subato.intellij.core.fides;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.upload.FidesResponseException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpHeaders;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls to the research data backend. Requests carry no login token.
 */
@Service
public final class FidesHttpService {

    /**
     * Returns the single instance held by the IntelliJ application; the service has no fields, so
     * concurrent callers share nothing through it.
     */
    public static FidesHttpService getInstance() {
        return ApplicationManager.getApplication().getService(FidesHttpService.class);
    }

    /**
     * setPath replaces any path in the configured backend URL and keeps its scheme, host and port.
     */
    public URIBuilder url(String url) {
        try {
            ConfigService configService = ConfigService.getInstance();
            // Example: a backend URL whose path is /api and a url argument of /events give the
            // same scheme, host and port with the path /events, not /api/events.
            return new URIBuilder(configService.getConfig().fides().backendUrl()).setPath(url);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public HttpPost post(URIBuilder uriBuilder) {
        try {
            // The checked URISyntaxException from build becomes unchecked, in the same way as in
            // url.
            return new HttpPost(uriBuilder.build());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every status above 299 throws a FidesResponseException; a failed connection throws a
     * FidesCommunicationException. The timeout is configured in seconds.
     */
    public String responseAsString(HttpUriRequest request) {
        // The header is set on the caller's own request object, so the request is changed as a
        // side effect of this call.
        request.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());

        ConfigService configService = ConfigService.getInstance();
        // The timeout is multiplied by 1000 for the millisecond fields below and applies alike to
        // connecting, to waiting for a pooled connection and to reading; for example, 30 gives
        // 30000 ms for each.
        int timeout = configService.getConfig().fides().timeout();
        try (CloseableHttpClient client = HttpClients
            .custom()
            .setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(timeout * 1000)
                .setConnectionRequestTimeout(timeout * 1000)
                .setSocketTimeout(timeout * 1000)
                .build())
            .build();
             CloseableHttpResponse response = client.execute(request)) {
            int statusCode = response.getStatusLine().getStatusCode();
            // A 204 or any other 2xx passes; 300 and above throw before the body is read.
            if (statusCode > 299) {
                throw new FidesResponseException(request.getURI().toString(), statusCode);
            }
            // A response without an entity gives an empty string rather than null; the body is
            // decoded as UTF-8 unless the response names another charset.
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Only IOException is wrapped; the unchecked FidesResponseException thrown above
            // passes through unchanged, after try-with-resources has closed the response and the
            // client.
            throw new FidesCommunicationException(e);
        }
    }

}
