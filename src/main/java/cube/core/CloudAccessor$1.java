/*
 * Runnable that sends an authorization code to a remote auth endpoint with an HTTP GET and passes
 * the response status and parsed JSON body to a ResponseHandler. The body is read only for status
 * 200. Encoding or URL errors are printed and return without calling the handler, so the caller
 * gets no callback in those cases. It does blocking network I/O, so it belongs off the UI thread.
 */
package cube.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class CloudAccessor$1 implements Runnable {
    final CloudAccessor outer;
    private final String code;
    private final ResponseHandler handler;

    CloudAccessor$1(CloudAccessor accessor, String code, ResponseHandler handler) {
        outer = accessor;
        this.code = code;
        this.handler = handler;
    }

    @Override
    public void run() {
        final String targetUrl;
        try {
            // URLEncoder turns spaces into '+' and escapes '&' and '=', so the code cannot break
            // the query string.
            targetUrl = "https://auth-service.example/1/auth?code=" + URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        try {
            URL url = new URL(targetUrl);
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setUseCaches(false);

                conn.connect();

                JSONObject json = null;
                // Any other status leaves json null, and the handler still receives that status.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                    // Lines are joined without separators, and the body is decoded as UTF-8.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuilder buf = new StringBuilder();
                    String str = null;
                    while ((str = reader.readLine()) != null) {
                        buf.append(str);
                    }

                    // A body that is not valid JSON is printed and leaves json null, while status
                    // 200 is still reported.
                    try {
                        json = new JSONObject(buf.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On an IOException the handler gets -1 and null instead.
                handler.onResponse(conn.getResponseCode(), json);
            } catch (IOException e) {
                e.printStackTrace();
                handler.onResponse(-1, null);
            } finally {
                // The stream and connection are released on every path, and a failed close is
                // ignored.
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }

                if (null != conn) {
                    conn.disconnect();
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
