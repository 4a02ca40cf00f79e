package net.jalvovia;

import java.io.InputStream;

import util.StreamUtils;

/**
 * Reads an HTTP response stream into a String.
 */
public class StringResponseParser implements ResponseParser<String> {

    @Override
    public String parse(InputStream inputStream, String contentEncoding) {
        // The Content-Encoding header value, which may be null, goes straight to
        // StreamUtils.readString.
        return StreamUtils.readString(inputStream, contentEncoding);
    }
}
