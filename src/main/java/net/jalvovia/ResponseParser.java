/*
 * Turns a response body stream and its Content-Encoding value into a result.
 */
package net.jalvovia;

import java.io.InputStream;

public interface ResponseParser<T> {
    T parse(InputStream inputStream, String contentEncoding);
}
