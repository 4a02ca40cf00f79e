/*
 * Reads a serializable PolicyPageBuilder from the intent, colours the toolbar and status bar from
 * it, and picks what to show. A local asset always wins over a remote page. Asset pages go through
 * loadAsset, which fills in the owner and contact placeholders. A failed main-frame load falls
 * back to the bundled page. Back steps through WebView history before it closes the activity.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import cb.PolicyPageBuilder;
import util.StreamUtils;

import locker.app.safe.applocker.R;

/**
 * Shows a policy page in a WebView: the builder's asset (the Chinese one in a Chinese locale), or
 * the bundled page named as its web address's file, with the owner and contact filled in; else
 * the web address; when the web page cannot load, the bundled AppPrivacy.html.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    private static final String EXTRA_PAGE = "policy_page";
    private static final String FALLBACK_ASSET = "AppPrivacy.html";

    private WebView webView;
    private PolicyPageBuilder page;

    /**
     * The builder goes into the intent as a Serializable extra, which onCreate casts back.
     */
    public static void open(Activity activity, PolicyPageBuilder page) {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class).putExtra(EXTRA_PAGE, page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d4_activity_web);
        page = (PolicyPageBuilder) getIntent().getSerializableExtra(EXTRA_PAGE);
        // Started without the extra, the activity shows the bundled fallback page with default
        // settings.
        if (page == null) {
            page = new PolicyPageBuilder().setAssetPath(FALLBACK_ASSET);
        }
        Toolbar toolbar = findViewById(R.id.d4_toolbar);
        toolbar.setTitle(page.title);
        toolbar.setNavigationIcon(R.drawable.ic_gallery_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Without a bar colour the bar takes the page's.
        int barColor = page.toolbarColor != 0 ? page.toolbarColor : page.backgroundColor;
        // A value of 0 means no colour was set, so the theme's colours stay.
        if (barColor != 0) {
            toolbar.setBackgroundColor(barColor);
            getWindow().setStatusBarColor(barColor);
        }
        if (page.titleColor != 0) {
            toolbar.setTitleTextColor(page.titleColor);
        }
        // Light pages get dark status-bar icons; dark-theme pages keep the default ones.
        if (!page.darkTheme) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        webView = findViewById(R.id.d4_web);
        if (page.backgroundColor != 0) {
            webView.setBackgroundColor(page.backgroundColor);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself swaps in the fallback; failed images or
                // scripts are ignored.
                if (request.isForMainFrame()) {
                    loadAsset(FALLBACK_ASSET);
                }
            }
        });
        boolean chinese = Locale.getDefault().getLanguage().equals("zh");
        // The Chinese asset is used only if it exists, and the Chinese address only if it is not
        // empty.
        String asset = chinese && assetExists(page.assetPathCn) ? page.assetPathCn : page.assetPath;
        String url = chinese && !TextUtils.isEmpty(page.urlCn) ? page.urlCn : page.url;
        // The app bundles its policy pages under the file names of their addresses.
        for (String address : new String[]{url, page.url}) {
            // For example, if no named asset exists and the chosen address ends in "privacy.html",
            // that file name is tried as an asset. The second pass repeats this with the main
            // address when the first name is missing.
            if (!assetExists(asset) && !TextUtils.isEmpty(address)) {
                asset = Uri.parse(address).getLastPathSegment();
            }
        }
        // The order is an existing asset first, then the fallback page when there is no address,
        // and the web address last.
        if (assetExists(asset)) {
            loadAsset(asset);
        } else if (TextUtils.isEmpty(url)) {
            loadAsset(FALLBACK_ASSET);
        } else {
            webView.loadUrl(url);
        }
    }

    private boolean assetExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Opening and closing the stream is enough to test whether the asset exists.
        try (InputStream in = getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Loads an asset page with {owner} and {contact} replaced. */
    private void loadAsset(String path) {
        String html = null;
        try (InputStream in = getAssets().open(path)) {
            html = StreamUtils.readString(in, "UTF-8");
        } catch (IOException ignored) {
        }
        // A page that cannot be read shows a built-in message instead of a blank view.
        if (html == null) {
            html = getString(R.string.d4_policy_missing);
        }
        // An empty owner becomes the app's label and an empty contact a default string, so both
        // placeholders are always replaced.
        String owner = TextUtils.isEmpty(page.owner) ? getApplicationInfo().loadLabel(getPackageManager()).toString() : page.owner;
        String contact = TextUtils.isEmpty(page.contact) ? getString(R.string.d4_policy_contact) : page.contact;
        html = html.replace("{owner}", owner).replace("{contact}", contact);
        // The asset base URL lets relative links and images in the page resolve to other bundled
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        // Back moves through pages the user opened in the WebView before it closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
