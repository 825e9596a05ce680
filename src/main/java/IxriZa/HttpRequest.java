package IxriZa;

import com.fasterxml.jackson.databind.JsonNode;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request to the server. Built as a spec (URL, headers, authorization, content type, timeout
 * in seconds and where the error text is found), it is sent by a copy made with a response transform: the body is
 * POSTed, or a GET is sent when there is no body. A 2xx response goes through the transform, or is
 * kept as the result when the request is a scalar one; any other status throws the server's error
 * message.
 */
public class HttpRequest {

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String authHeaderName = "Authorization";
    private String authValue;
    private String contentType;
    private Hashtable<String, String[]> errorPaths = new Hashtable<>();
    private JsonTransform transform;
    private boolean scalar;
    private JsonResponseHandler responseHandler = new JsonResponseHandler();
    private String body;
    private String result;
    private int timeout = 120;

    public HttpRequest() {
    }

    public HttpRequest(HttpRequest spec, JsonTransform transform, boolean scalar) {
        this.url = spec.url;
        this.headers.putAll(spec.headers);
        this.authHeaderName = spec.authHeaderName;
        this.authValue = spec.authValue;
        this.contentType = spec.contentType;
        this.errorPaths = spec.errorPaths;
        this.timeout = spec.timeout;
        this.transform = transform;
        this.scalar = scalar;
    }

    public void setUrl(String url) throws Exception {
        this.url = new URI(url).toString();
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setAuthHeaderName(String name) {
        this.authHeaderName = name;
    }

    public void setAuthValue(String value) {
        this.authValue = value;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setErrorPaths(Hashtable<String, String[]> errorPaths) {
        this.errorPaths = errorPaths;
    }

    public void setResponseHandler(JsonResponseHandler handler) {
        this.responseHandler = handler;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public String getResult() {
        return result;
    }

    public void execute() throws ParseException2 {
        java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(timeout));
        headers.forEach(request::header);
        if (authValue != null) {
            request.header(authHeaderName, authValue);
        }
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        if (body != null) {
            request.POST(java.net.http.HttpRequest.BodyPublishers.ofString(body));
        }
        HttpResponse<String> response;
        try {
            response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw ErrorFactory.toException(e);
        } catch (Exception e) {
            throw ErrorFactory.wrap(e, new ErrorBuilder(ErrorCategory.HTTP, "Request to " + url + " failed: " + ErrorFactory.getMessage(e)));
        }
        JsonNode document = responseHandler.parse(response.body());
        if (response.statusCode() / 100 != 2) {
            throw ErrorFactory.toException(OdooErrors.httpError(errorMessage(document, response), response.statusCode()));
        }
        if (scalar) {
            JsonNode json = document.get("json");
            result = json.isValueNode() ? json.asText() : json.toString();
        } else if (transform != null) {
            transform.transform(document);
        }
    }

    private String errorMessage(JsonNode document, HttpResponse<String> response) {
        String[] paths = errorPaths.get("errormessagepath");
        for (int i = 0; paths != null && i < paths.length; i++) {
            JsonNode message = JsonTransform.select(document, paths[i]);
            if (message != null && message.isValueNode()) {
                return message.asText();
            }
        }
        return StringUtil.defaultIfEmpty(response.body(), "HTTP status " + response.statusCode());
    }
}
