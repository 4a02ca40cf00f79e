/*
 * Shows a dropdown of search engine choices just below an anchor view and stores the chosen engine
 * as an int under the preference key "prisario_search_engine". Each call to show inflates a fresh
 * content view, routes every item's click to onClick and places the popup 16dp from the screen's
 * left edge. onClick maps the clicked item id to a BrowserConfig engine constant, saves it,
 * notifies the listener and dismisses. The static updateSearchEngineIcon reads the same key back
 * to choose an icon, so the key and the constants must match on both sides.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.util.DensityUtil;

import config.BrowserConfig;

import locker.app.safe.applocker.R;

public class SearchEnginePopup implements View.OnClickListener {
    private final Context context;
    private final PopupWindow popupWindow;
    /**
     * Optional; stays null until setListener is called, and onClick checks for null before
     * notifying.
     */
    private OnEngineSelectedListener listener;

    public SearchEnginePopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it. The background
        // is picked once here from the night-theme flag, so a theme change after construction is
        // not reflected.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, theme.ThemeSettings.getInstance().isNightTheme() ? R.drawable.popup_window_bg_night : R.drawable.popup_window_bg_day));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.WindowFadeAnimation);
    }

    /**
     * With START|TOP gravity, showAtLocation treats the offsets from computeLocation as screen
     * coordinates measured from the top-left corner. Subclasses can override this to change
     * placement.
     */
    protected int getGravity() {
        return Gravity.START | Gravity.TOP;
    }

    public void setListener(OnEngineSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The content view is rebuilt on every show, so the theme and the icon alpha reflect the
     * current night-theme state each time.
     */
    public void show(View anchor) {
        View contentView = createContentView();
        popupWindow.setContentView(contentView);
        int[] location = computeLocation(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    @SuppressLint("InflateParams")
    private View createContentView() {
        // 24dp is converted to pixels once and reused as the square bounds of every item icon.
        int dp24 = DensityUtil.dp2px(context, 24f);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_search_engine, null);
        theme.ThemeSettings.getInstance().applyTheme(view);

        TextView googleTextView = view.findViewById(R.id.item_google);
        googleTextView.setOnClickListener(this);
        setupItem(googleTextView, R.drawable.ic_search_google, dp24);

        TextView bingTextView = view.findViewById(R.id.item_bing);
        bingTextView.setOnClickListener(this);
        setupItem(bingTextView, R.drawable.ic_search_bing, dp24);

        TextView yahooTextView = view.findViewById(R.id.item_yahoo);
        yahooTextView.setOnClickListener(this);
        setupItem(yahooTextView, R.drawable.ic_search_yahoo, dp24);

        TextView startPageTextView = view.findViewById(R.id.item_start_page);
        startPageTextView.setOnClickListener(this);
        setupItem(startPageTextView, R.drawable.ic_search_startpage, dp24);

        TextView duckDuckGoTextView = view.findViewById(R.id.item_duck_go);
        duckDuckGoTextView.setOnClickListener(this);
        setupItem(duckDuckGoTextView, R.drawable.ic_search_duckduckgo, dp24);

        TextView baiduTextView = view.findViewById(R.id.item_baidu);
        baiduTextView.setOnClickListener(this);
        setupItem(baiduTextView, R.drawable.ic_search_baidu, dp24);

        TextView yandexTextView = view.findViewById(R.id.item_yandex);
        yandexTextView.setOnClickListener(this);
        setupItem(yandexTextView, R.drawable.ic_search_yandex, dp24);

        TextView duckDuckGoLiteTextView = view.findViewById(R.id.item_duck_go_lite);
        duckDuckGoLiteTextView.setOnClickListener(this);
        // This last item reuses the icon of the item_duck_go entry, matching
        // updateSearchEngineIcon, which maps both engine constants to that drawable.
        setupItem(duckDuckGoLiteTextView, R.drawable.ic_search_duckduckgo, dp24);
        return view;
    }

    /**
     * Keeps the anchor's on-screen y position but replaces x with a fixed 16dp. For example, an
     * anchor at screen (200, 300) that is 48px tall, at density 2, gives (32, 348), which opens
     * the popup directly under the anchor at the left margin.
     */
    private int[] computeLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = DensityUtil.dp2px(context, 16f);
        location[1] += anchor.getHeight();
        return location;
    }

    /**
     * setCompoundDrawables uses the drawable's bounds exactly as they are given, so the bounds
     * must be set first. At night, alpha 180 out of 255 dims the icon. If the drawable cannot be
     * loaded, the item keeps its text with no icon and stays clickable.
     */
    private void setupItem(TextView textView, int resId, int dp24) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, dp24, dp24);
            drawable.setAlpha(theme.ThemeSettings.getInstance().isNightTheme() ? 180 : 255);
            textView.setCompoundDrawables(drawable, null, null, null);
        }
        textView.setOnClickListener(this);
    }

    /**
     * Does nothing for a null view. A stored value that matches none of the cases leaves resId at
     * 0, and the image is then left unchanged rather than cleared.
     */
    public static void updateSearchEngineIcon(AppCompatImageView iconSearchEngine) {
        if (iconSearchEngine == null) return;
        int which = app.applock.AppLockPreferences.getInstance().getInt("prisario_search_engine", config.BrowserConfig.getInstance().getDefaults().searchEngine);
        int resId = 0;
        switch (which) {
            case BrowserConfig.ENGINE_GOOGLE:
                resId = R.drawable.ic_search_google;
                break;
            case BrowserConfig.ENGINE_BING:
                resId = R.drawable.ic_search_bing;
                break;
            case BrowserConfig.ENGINE_YAHOO:
                resId = R.drawable.ic_search_yahoo;
                break;
            case BrowserConfig.ENGINE_START_PAGE:
                resId = R.drawable.ic_search_startpage;
                break;
            case BrowserConfig.ENGINE_DUCK_DUCK_GO:
            case BrowserConfig.ENGINE_DUCK_DUCK_GO_LITE:
                resId = R.drawable.ic_search_duckduckgo;
                break;
            case BrowserConfig.ENGINE_BAIDU:
                resId = R.drawable.ic_search_baidu;
                break;
            case BrowserConfig.ENGINE_YANDEX:
                resId = R.drawable.ic_search_yandex;
                break;
        }
        if (resId != 0) {
            iconSearchEngine.setImageResource(resId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Defaults to ENGINE_GOOGLE, so a click from a view whose id is not listed below stores
        // that engine.
        int which = BrowserConfig.ENGINE_GOOGLE;
        if (id == R.id.item_google) {
            which = BrowserConfig.ENGINE_GOOGLE;
        } else if (id == R.id.item_bing) {
            which = BrowserConfig.ENGINE_BING;
        } else if (id == R.id.item_yahoo) {
            which = BrowserConfig.ENGINE_YAHOO;
        } else if (id == R.id.item_start_page) {
            which = BrowserConfig.ENGINE_START_PAGE;
        } else if (id == R.id.item_duck_go) {
            which = BrowserConfig.ENGINE_DUCK_DUCK_GO;
        } else if (id == R.id.item_baidu) {
            which = BrowserConfig.ENGINE_BAIDU;
        } else if (id == R.id.item_yandex) {
            which = BrowserConfig.ENGINE_YANDEX;
        } else if (id == R.id.item_duck_go_lite) {
            which = BrowserConfig.ENGINE_DUCK_DUCK_GO_LITE;
        }
        
        // The value is saved before the listener runs, so a listener that reads the preference,
        // for example through updateSearchEngineIcon, sees the new engine.
        app.applock.AppLockPreferences.getInstance().putInt("prisario_search_engine", which);
        if (listener != null) {
            listener.onEngineSelected();
        }
        popupWindow.dismiss();
    }

    public interface OnEngineSelectedListener {
        void onEngineSelected();
    }
}
