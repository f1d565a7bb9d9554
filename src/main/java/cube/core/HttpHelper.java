/*
 * Sends HTTP requests described by an HttpRequest over HttpURLConnection, either on the calling
 * thread or on a new thread, and reports to the request's task listener through callbacks posted
 * to the main thread. Every public entry point goes through doRequest, which opens the connection,
 * applies headers via setHeaders, writes any body, then either hands the open connection to the
 * request (headers mode) or reads the whole body as text into an HttpResponse. In body mode the
 * listener sees onStart, then onSuccess or onFailure, then onFinish; a caught I/O error posts
 * onFailure and onFinish and leaves the result null.
 */
package cube.core;

import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpHelper {
    private static final String TAG = "fldyhttp";

    /**
     * Header names and values read by setHeaders when building each request.
     */
    static String acceptEncoding = "Accept-Encoding";
    static String deflate = "deflate";
    static String acceptLanguage = "Accept-Language";
    static String contentType = "Content-Type";
    static String contentLength = "Content-Length";
    static String connectionHeader = "Connection";
    static String keepAlive = "keep-alive";
    static String close = "close";
    static String userAgent = "User-Agent";

    /**
     * The response is discarded, so callers of this method learn the outcome only through the task
     * listener.
     */
    public static void executeAsync(final HttpRequest request) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                doRequest(request, false);
            }
        };
        thread.start();
    }

    /**
     * Runs before connect(), because the streaming mode and request properties can no longer be
     * changed once the connection is open.
     */
    private static void setHeaders(URI uri, HttpURLConnection urlConnection, HttpRequest request) {
        urlConnection.setRequestProperty("Accept-charset", HttpRequest.CHARSET);

        urlConnection.setRequestProperty(acceptLanguage, "zh-CN");

        // Asks for keep-alive only on SDK levels above 19; level 19 and below send close.
        urlConnection.setRequestProperty(connectionHeader, Build.VERSION.SDK_INT > 19 ? keepAlive : close);

        if (request.hasBody()) {
            long length = request.getBodyLength();

            //set the transfer method - this must be set before any data is send (even to headers).
            if (length < Integer.MAX_VALUE) {
                urlConnection.setFixedLengthStreamingMode((int) length);
            } else {
                //Use reflection to invoke setFixedLengthStreamingMode(long) on API 19+.
                if (Build.VERSION.SDK_INT >= 19) {
                    // The long overload is looked up reflectively; if that throws, the body is
                    // sent in chunks of 128 * 1024 = 131072 bytes instead.
                    try {
                        urlConnection.getClass()
                                .getMethod("setFixedLengthStreamingMode", long.class)
                                .invoke(urlConnection, length);
                    } catch (Throwable t) {
                        Log.i(TAG, "setHeaders:"+t.getMessage());
                        //set chunked mode for anything that's not an Int
                        urlConnection.setChunkedStreamingMode(128 * 1024);
                    }
                } else {
                    //set chunked mode for API < 19 when length does not fit in an Int
                    urlConnection.setChunkedStreamingMode(128 * 1024);
                }
            }

            urlConnection.setRequestProperty(contentLength, Long.toString(length));
        }
        // A range start of 1024 sends "bytes=1024-", asking for everything from that byte on; zero
        // or negative sends no Range header.
        if (request.getRangeStart() > 0) {
            urlConnection.setRequestProperty("Range", "bytes=" + request.getRangeStart() + "-");
        }


        urlConnection.setRequestProperty(contentType, request.getContentType());

        urlConnection.setRequestProperty(userAgent, String.format("Mozilla/5.0 (Linux; U; Android %s;)", Build.VERSION.RELEASE));

        urlConnection.setRequestProperty("Charset", HttpRequest.CHARSET);      //设置编码

    }

    /**
     * Blocks the caller for the whole exchange; returns null when a MalformedURLException or
     * IOException is caught.
     */
    public static HttpResponse execute(HttpRequest request) {
        return doRequest(request, false);
    }

    private static HttpResponse doRequest(final HttpRequest request, boolean justHeaders) {
        HttpURLConnection urlConnection = null;
        HttpResponse response = null;
        Exception exception = null;

        try {
            URL url = new URL(request.getUrl());
            // The request's own onStart runs synchronously on this thread, while the listener's
            // onStart is only queued for the main thread.
            request.onStart();

            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override public void run() {
                    if (request.getTaskListener() != null) {
                        request.getTaskListener().onStart(request.createTime);
                    }
                }
            });
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(request.getMethod());
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setDoOutput(request.hasBody());
            urlConnection.setConnectTimeout(request.getTimeout());
            urlConnection.setReadTimeout(request.getTimeout());
            // Redirects are not followed, so a 3xx status comes back as the response code itself.
            urlConnection.setInstanceFollowRedirects(false);

            if (request.getCookie() != null) {
                urlConnection.setRequestProperty("Cookie", request.getCookie());
            }
            // Stays null if the URL is not a valid URI; the error is only logged and the request
            // continues.
            URI uri = null;
            try {
                uri = url.toURI();
            } catch (URISyntaxException e) {
                Logger.error(TAG, e.getMessage());

            }
            setHeaders(uri, urlConnection, request);
            urlConnection.connect();
            if (request.hasBody()) {
                BufferedOutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                request.writeBody(os);
                os.flush();
                StreamUtil.close(os);
            }
            // Stored on the request before isSuccessful() is consulted below.
            request.setResponseCode(urlConnection.getResponseCode());
            request.setResponseMessage(urlConnection.getResponseMessage());
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();

            // Headers mode neither reads the body nor posts success, failure or finish callbacks;
            // the request gets the connection through onConnected and response stays null.
            if (justHeaders) {
                request.onConnected(urlConnection);
            } else {
                StringBuilder sb = new StringBuilder();
                // The body is decoded as UTF-8 whatever the server declares, and HttpURLConnection
                // throws an IOException here for error statuses such as 404, sending those to the
                // catch below.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, gets CRLF appended, so a body "a\nb" becomes
                    // "a\r\nb\r\n".
                    sb.append(String.format("%s%s", line, "\r\n"));
                }
                StreamUtil.close(urlConnection);
                response = new HttpResponse(headerFields, request.getUrl(),request.getResponseCode(), sb.toString());
                // already closed above
                urlConnection = null;

                final HttpResponse result = response;
                // A status the request does not count as successful still yields a returned
                // HttpResponse, but the listener gets onFailure with a new "http response error"
                // exception, since the null == null test always picks that branch.
                if (request.isSuccessful()) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override public void run() {
                            if (request.getTaskListener() != null) {
                                request.getTaskListener().onSuccess(request.createTime, result);
                            }
                        }
                    });

                } else {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override public void run() {
                            if (request.getTaskListener() != null) {
                                request.getTaskListener().onFailure(request.createTime, request, null == null ? new Exception("http response error") : null);
                            }
                        }
                    });
                }
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override public void run() {
                        if (request.getTaskListener() != null) {
                            request.getTaskListener().onFinish(request.createTime);
                        }
                    }
                });
            }
        } catch (MalformedURLException e) {
            // The "1" and "2" prefixes in the log tell a bad URL apart from an I/O failure.
            exception = e;
            Log.e(TAG,"1"+e.getMessage()+request.getUrl());

        } catch (IOException e) {
            exception = e;
            Log.e(TAG,"2"+e.getMessage()+request.getUrl());
        } finally {
            StreamUtil.close(urlConnection);
        }
        // Reached only when one of the catches ran; then response is still null and the failure
        // callbacks replace the ones in the body path.
        if (exception != null) {
            final Exception failure = exception;
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override public void run() {
                    if (request.getTaskListener() != null) {
                        request.getTaskListener().onFailure(request.createTime, request, failure == null ? new Exception("http response error") : failure);
                    }
                }
            });
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override public void run() {
                    if (request.getTaskListener() != null) {
                        request.getTaskListener().onFinish(request.createTime);
                    }
                }
            });
        }
        return response;
    }




    /**
     * Runs the headers-only flow on a new thread; results reach the caller only through
     * request.onConnected and the task listener.
     */
    public static void executeHeadersAsync(final HttpRequest request) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                doRequest(request, true);
            }
        };
        thread.start();
    }

    /**
     * Always returns null, since doRequest assigns response only when reading the body; the status
     * and message are left on the request instead.
     */
    public static HttpResponse requestHeaders(HttpRequest request) {
        return doRequest(request, true);
    }


}
