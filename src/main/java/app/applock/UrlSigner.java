/*
 * A stateless singleton whose sign returns the url unchanged, so callers get exactly the string
 * they passed in.
 */
package app.applock;

/**
 * Signs theme-server urls before Glide loads them (ImageLoader.CachedUrlModel). The code holds
 * neither the real server's signing scheme nor its key, and none is made up here: urls go out as
 * given, which the stand-in server (stubs/themeserver) serves.
 */
public class UrlSigner {

    private static final UrlSigner instance = new UrlSigner();

    public static UrlSigner getInstance() {
        return instance;
    }

    public String sign(String url) {
        return url;
    }
}
