/*
 * Sends an authorization code to a fixed endpoint as a GET query parameter and reports the outcome
 * to a ResultListener, using a single eagerly created instance. Each call to authorize starts its
 * own thread, opens the connection, and reads the body only when the status is 200. That body is
 * decoded and parsed as a JSON object. The listener then gets the status code and the parsed
 * object, which is null for any other status or when parsing fails. The stream and connection are
 * released in a finally block after the listener returns.
 */
package cube.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthClient {

    private static final String BASE_URL = "https://auth.example";

    /**
     * Built once at class load by appending the path to BASE_URL.
     */
    private static final String AUTH_URL = BASE_URL + "/1/auth";

    /**
     * Created when the class loads; with the private constructor, getInstance is the only way to
     * obtain an instance.
     */
    private static final AuthClient INSTANCE = new AuthClient();

    private AuthClient() {
        super();
    }

    public static AuthClient getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is called on the worker thread, not on the caller's thread. If an IOException
     * occurs, it gets -1 and null.
     */
    public void authorize(final String code, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The code is appended to the query string exactly as given.
                    String url = AUTH_URL + "?code=" + code;
                    URL reqURL = new URL(url);
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    try {
                        conn = (HttpURLConnection) reqURL.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        // openConnection only prepares the request; the network exchange happens
                        // here.
                        conn.connect();
                        // Stays null unless the status is 200 and the body parses as a JSON
                        // object.
                        JSONObject result = null;

                        // Other statuses skip reading the body and still reach the listener, with
                        // a null result.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();

                            // Decodes as UTF-8. readLine drops line breaks, which does not
                            // change JSON.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while (null != (line = reader.readLine())) {
                                sb.append(line);
                            }

                            try {
                                result = new JSONObject(sb.toString());
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                        // getResponseCode was already called above, so this returns the same
                        // status without another request.
                        listener.onResult(conn.getResponseCode(), result);
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onResult(-1, null);
                    } finally {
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
        }).start();
    }
}
