/*
 * Adds a bottom bar over the activity's content and wires it to the browser. The bar is inflated
 * into android.R.id.content with its layout height, and the activity's own layout is padded at the
 * bottom by that height while the bar is visible. Most buttons share TabManager's menu handler;
 * the address field loads its text through TabManager on Go or Enter, and the engine icon opens
 * SearchEnginePopup. After setup the bar registers itself with TabManager, which can then call
 * setUrl and setTabCount on it.
 */
package browser;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.prisario.browser.activity.WebBrowserActivity;

import app.dialog.SearchEnginePopup;
import helper.ThemeUtils;
import locker.app.safe.applocker.R;
import theme.ThemeSettings;

/**
 * The private browser's bottom bar: back, forward, the address / search field with the search
 * engine, voice search, the tab count and the menu. It lies over the bottom of the screen, whose
 * layout keeps room for it while it shows. Buttons go to TabManager's menu handler.
 */
public class TabBar {

    private final WebBrowserActivity activity;
    private final View bar;
    private final View screen;
    private final EditText urlView;
    private final TextView tabCountView;
    private final AppCompatImageView engineView;
    private final int height;

    public TabBar(WebBrowserActivity activity) {
        this.activity = activity;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The activity's own layout is the first child of the content frame; it is the view that
        // gets padded for the bar.
        screen = content.getChildAt(0);
        bar = LayoutInflater.from(activity).inflate(R.layout.b4_tab_bar, content, false);
        // The height is read from the layout's own params before the bar is added, and used both
        // for its size and for the screen's padding.
        height = bar.getLayoutParams().height;
        // Bottom gravity in the content frame places the bar over the lower edge of the activity's
        // layout, not below it.
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        urlView = bar.findViewById(R.id.b4_url);
        tabCountView = bar.findViewById(R.id.b4_tabs);
        engineView = bar.findViewById(R.id.b4_search_engine);
        View.OnClickListener handler = TabManager.getInstance().getMenuHandler();
        // These five buttons share one handler, which receives the clicked view.
        for (int id : new int[]{R.id.b4_back, R.id.b4_forward, R.id.b4_voice, R.id.b4_tabs, R.id.b4_menu}) {
            bar.findViewById(id).setOnClickListener(handler);
        }
        engineView.setOnClickListener(v -> {
            SearchEnginePopup popup = new SearchEnginePopup(activity);
            // When a new engine is chosen, the icon on the bar is updated to match.
            popup.setListener(() -> SearchEnginePopup.updateSearchEngineIcon(engineView));
            popup.show(v);
        });
        urlView.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the IME Go action or a hardware Enter key; for IME actions the event can be
            // null, so it is checked before reading the key code.
            if (actionId != EditorInfo.IME_ACTION_GO
                    && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            TabManager.getInstance().loadUrl(urlView.getText().toString(), false);
            // Dropping focus hides the cursor and lets setUrl write into the field again.
            urlView.clearFocus();
            keyboard().hideSoftInputFromWindow(urlView.getWindowToken(), 0);
            return true;
        });
        // The bar registers only after its views and listeners are ready, so TabManager never
        // reaches a half-built bar.
        TabManager.getInstance().setTabBar(this);
        // Showing the bar here also sets the screen's initial bottom padding.
        setVisibility(View.VISIBLE);
    }

    /** Shows or hides the bar, the screen's layout keeping room for it only while it shows. */
    public void setVisibility(int visibility) {
        bar.setVisibility(visibility);
        // The bottom padding is the bar's height while it is visible and 0 otherwise; the other
        // sides keep their padding.
        screen.setPadding(screen.getPaddingLeft(), screen.getPaddingTop(), screen.getPaddingRight(),
                visibility == View.VISIBLE ? height : 0);
    }

    public void setTabCount(int count) {
        tabCountView.setText(String.valueOf(count));
    }

    /** Puts text (the address of the page shown) into the field, unless the user is typing there. */
    void setUrl(String text) {
        // Skipping the update while focused keeps page loads from overwriting text the user is
        // typing.
        if (!urlView.hasFocus()) {
            urlView.setText(text);
        }
    }

    /** Puts the cursor into the address field, with the keyboard. */
    public void focusSearch() {
        urlView.requestFocus();
        keyboard().showSoftInput(urlView, InputMethodManager.SHOW_IMPLICIT);
    }

    public void applyTheme() {
        updateState(TabManager.getInstance().isSecretMode(), false);
        SearchEnginePopup.updateSearchEngineIcon(engineView);
    }

    /** The bar in the secret or normal look, fading in when animate. */
    public void updateState(boolean incognito, boolean animate) {
        bar.setBackgroundColor(ThemeUtils.getBackgroundColor(incognito));
        // Secret mode always uses white icons and text; normal mode uses the theme's icon colour.
        int color = incognito ? Color.WHITE : ThemeSettings.getInstance().getIconColor();
        ViewGroup row = (ViewGroup) bar;
        // Only the bar's direct children are styled, and the bar's root view must be a ViewGroup
        // for the cast to work.
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // The hint uses the same colour with the alpha byte masked by 0x80, so opaque white
            // 0xFFFFFFFF becomes 0x80FFFFFF.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
                ((TextView) child).setHintTextColor(color & 0x80FFFFFF);
            } else if (child instanceof ImageView && child != engineView) {
                // The engine icon is skipped so that updateSearchEngineIcon keeps control of its
                // look.
                ImageViewCompat.setImageTintList((ImageView) child, ColorStateList.valueOf(color));
            }
        }
        urlView.setHint(incognito ? R.string.b4_search_secret : R.string.b4_search);
        if (animate) {
            // Starts fully transparent and fades back to opaque over the default animation
            // duration.
            bar.setAlpha(0f);
            bar.animate().alpha(1f);
        }
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
