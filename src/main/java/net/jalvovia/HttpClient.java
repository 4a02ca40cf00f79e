/*
 * Runs HTTP requests by driving an HttpRequestHandler in a fixed order: onPrepare, getUrl,
 * getCachedResult, then open, configureConnection, connect and parseResponse. Any exception goes
 * to onError, and its return value becomes the result. onFinish runs after every attempt, and the
 * loop repeats while shouldRetry returns true. fetch and fetchString wrap a StringHttpRequest.
 */
package net.jalvovia;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import util.Logger;

/**
 * Simple HTTP client that delegates request configuration and response
 * parsing to an {@link HttpRequestHandler}.
 */
public class HttpClient {

    public static <T> T fetch(String url, int connectTimeout, int readTimeout,
                              ResponseParser<T> parser) {
        return execute(new StringHttpRequest<T>(url, connectTimeout, readTimeout, parser));
    }

    public static <T> T execute(HttpRequestHandler<T> requestContract) {
        // Repeats as long as the handler asks for a retry
        T result;
        do {
            HttpURLConnection connection = null;
            try {
                requestContract.onPrepare();
                String url = requestContract.getUrl();
                if (Logger.DEBUG) {
                    Log.i("GiftHttpManager", "loadDataFromUrl:" + url);
                }
                result = requestContract.getCachedResult();
                if (result != null) {
                    // In a do-while, continue jumps to the shouldRetry check. A cached result
                    // therefore skips the network, while finally still runs onFinish.
                    continue;
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                requestContract.configureConnection(connection);
                connection.connect();
                result = requestContract.parseResponse(url, connection);
            } catch (Exception e) {
                Logger.logException("GiftHttpManager", e);
                result = requestContract.onError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                requestContract.onFinish();
            }
        } while (requestContract.shouldRetry());
        // Returns the result of the last attempt, which may be null.
        return result;
    }

    public static String fetchString(String url) {
        return execute(new StringHttpRequest<String>(url, new StringResponseParser()));
    }

}
