/*
 * Handles one GET attempt: it sets the method and timeouts, and on HTTP 200 passes the body stream
 * and Content-Encoding to the parser. Non-200 responses, read failures and errors reported to
 * onError all give null. It returns no cached result and never asks for a retry, and its prepare
 * and finish hooks do nothing.
 */
package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import util.Logger;
import util.StreamUtils;

/**
 * HTTP GET request handler that passes the response stream
 * to a response parser.
 *
 * @param <T> the type of the parsed response
 */
public class StringHttpRequest<T> implements HttpRequestHandler<T> {

    protected final ResponseParser<T> parser;
    protected String url;
    protected int connectTimeout;
    protected int readTimeout;

    public StringHttpRequest(String url, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.parser = parser;
    }

    public StringHttpRequest(String url, ResponseParser<T> parser) {
        // Defaults are 15000 ms to connect and 30000 ms to read.
        this(url, 15000, 30000, parser);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public T parseResponse(String url, HttpURLConnection connection) throws IOException {
        T result = null;
        // Any other status, including other 2xx codes, returns null without reading the body.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = null;
            try {
                inputStream = connection.getInputStream();
                result = parser.parse(inputStream, connection.getContentEncoding());
            } catch (IOException e) {
                Logger.logException("DefaultHttpConnectionHandler", e);
            } finally {
                // Closes the stream even when the parser throws.
                StreamUtils.close(inputStream);
            }
        }
        return result;
    }

    @Override
    public T onError(Exception e) {
        return null;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void configureConnection(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public T getCachedResult() {
        return null;
    }
}
