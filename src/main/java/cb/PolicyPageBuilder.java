/*
 * Collects the settings for one policy page through chained setters that each return the same
 * builder. The fields are public, so the receiving screen reads them straight off its deserialized
 * copy. Only strings, ints and a boolean are stored, which keeps the whole object Serializable for
 * the Intent extra; a Drawable field would not be.
 */
package cb;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * What PrivacyPolicyActivity shows: a bundled HTML asset (with a Chinese variant) or else a web
 * page, the title, the owner and contact written into the page, and the page's colours. Travels
 * in the activity's Intent.
 */
public class PolicyPageBuilder implements Serializable {

    public String title;
    public String url;
    public String urlCn;
    public String assetPath;
    public String assetPathCn;
    public String owner;
    public String contact;
    /** 0 keeps the default colours. */
    public int toolbarColor;
    public int titleColor;
    public int backgroundColor;
    public boolean darkTheme;

    public PolicyPageBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PolicyPageBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public PolicyPageBuilder setUrlCn(String url) {
        urlCn = url;
        return this;
    }

    public PolicyPageBuilder setAssetPath(String path) {
        assetPath = path;
        return this;
    }

    public PolicyPageBuilder setAssetPathCn(String path) {
        assetPathCn = path;
        return this;
    }

    public PolicyPageBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PolicyPageBuilder setContact(String contact) {
        this.contact = contact;
        return this;
    }

    /** Only a plain colour is kept; any other drawable leaves the default. */
    public PolicyPageBuilder setToolbarBackground(Drawable background) {
        // E.g. a ColorDrawable of 0xFF202020 stores that colour; a gradient, null or a fully
        // transparent colour all store 0, which means the default.
        toolbarColor = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
        return this;
    }

    public PolicyPageBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public PolicyPageBuilder setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    /** Light status bar icons when true, dark ones otherwise. */
    public PolicyPageBuilder setDarkTheme(boolean dark) {
        darkTheme = dark;
        return this;
    }
}
