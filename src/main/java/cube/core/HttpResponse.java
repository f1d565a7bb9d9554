/*
 * Holds a finished HTTP result as its status code, URL, header map and body text, and serves them
 * through several alias getters. The status line is read from the null key of the header map.
 */
package cube.core;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HttpResponse implements Serializable {
    private int code;
    private String url;
    private Map<String, List<String>> headers;
    private String body;
    private static final long serialVersionUID = 1877234646552064027L;

    /**
     * The arguments come in the order headers, url, code, body, which differs from the field
     * order.
     */
    public HttpResponse(Map<String, List<String>> headers, String url, int code, String body) {
        this.headers = headers;
        this.url = url;
        this.code = code;
        this.body = body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public String getContent() {
        return getBody();
    }

    public int getStatusCode() {
        return getCode();
    }

    public int getResponseCode() {
        return getCode();
    }

    /**
     * The status line, which HttpURLConnection lists under the null header key.
     */
    public String getStatusMessage() {
        List<String> status = headers != null ? headers.get(null) : null;
        return status != null && !status.isEmpty() ? status.get(0) : null;
    }
}
