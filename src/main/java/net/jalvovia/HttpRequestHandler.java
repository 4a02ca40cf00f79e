/*
 * The callbacks HttpClient.execute calls on each attempt. A non-null getCachedResult skips the
 * connection, and shouldRetry decides whether another attempt follows.
 */
package net.jalvovia;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public interface HttpRequestHandler<T> {

    void onFinish();

    T parseResponse(String url, HttpURLConnection connection) throws IOException;

    T onError(Exception exception);

    boolean shouldRetry();

    void onPrepare();

    void configureConnection(HttpURLConnection connection) throws ProtocolException;

    String getUrl();

    T getCachedResult();
}
