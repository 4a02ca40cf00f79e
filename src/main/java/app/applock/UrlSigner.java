package app.applock;

import android.net.Uri;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import prefs.Preferences;
import util.Logger;

/**
 * Signs theme-server urls: appends t (unix seconds) and sign (hex HMAC-SHA256 of "path?t" under
 * the key in preference "theme_server_key"). With no key set, urls go out unsigned.
 */
public class UrlSigner {

    private static final UrlSigner instance = new UrlSigner();

    public static UrlSigner getInstance() {
        return instance;
    }

    public String sign(String url) {
        String key = Preferences.getInstance().getString("theme_server_key", "");
        if (TextUtils.isEmpty(key)) {
            return url;
        }
        try {
            String t = String.valueOf(System.currentTimeMillis() / 1000);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal((Uri.parse(url).getPath() + "?" + t).getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", b));
            }
            return Uri.parse(url).buildUpon().appendQueryParameter("t", t)
                    .appendQueryParameter("sign", sign.toString()).build().toString();
        } catch (Exception e) {
            Logger.error("UrlSigner", e);
            return url;
        }
    }
}
