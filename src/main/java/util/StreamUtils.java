/*
 * Stream helpers that never pass a closing failure to the caller. close swallows errors, copy
 * moves bytes in 8 KB chunks, and readString buffers a whole stream in memory before decoding it
 * with a charset chosen by name.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers: null-safe closing, copying and reading a whole stream as text.
 */
public class StreamUtils {

    /** Closes the stream, ignoring null and any error. */
    public static void close(Closeable closeable) {
        // Catching Exception also covers runtime failures from close, so a close in a finally
        // block cannot replace an earlier exception.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }

    /** Copies everything from in to out; returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        // read returns -1 only at end of stream. Only the bytes actually read are written; for
        // example, a 10,000-byte stream is written as 8192 bytes, then 1808.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    /**
     * Reads the stream to its end as text. The encoding is a charset name; null, or a name that is
     * not a charset (such as a Content-Encoding of "gzip"), reads as UTF-8. Returns null when the
     * read fails.
     */
    public static String readString(InputStream in, String encoding) {
        if (in == null) {
            return null;
        }
        Charset charset = StandardCharsets.UTF_8;
        try {
            // isSupported throws for an illegal name, such as one with spaces, hence the catch. In
            // that case charset stays UTF-8.
            if (encoding != null && Charset.isSupported(encoding)) {
                charset = Charset.forName(encoding);
            }
        } catch (Exception ignored) {
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is read to its end but not closed here; the caller still owns it.
            copy(in, out);
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            Logger.logException("StreamUtils", e);
            return null;
        }
    }
}
