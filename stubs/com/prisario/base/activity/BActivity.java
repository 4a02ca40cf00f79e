// Stands in for the maker's separate base-activity library (com.prisario.base): the activity every
// screen of the app extends, which sets up the window and builds the content through hooks.
package com.prisario.base.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. onCreate runs, in this order:
 * <ol>
 * <li>{@link #interceptCreate(Bundle)}: true stops here (the activity is created with no content
 * and the subclass has already started whatever replaces it);</li>
 * <li>{@link #onPreCreate(Bundle)}, still before the framework's onCreate;</li>
 * <li>the framework's onCreate, then the window set-up: secure flag
 * ({@link #isSecureScreen()}), title bar ({@link #isActionBarHidden()}), status bar
 * ({@link #useTransparentStatusBar()}, {@link #useDefaultStatusBar()},
 * {@link #isTransparentStatusBar()}, {@link #getStatusBarColor()}, {@link #isLightStatusBar()}),
 * navigation bar ({@link #useTransparentNavigationBar()}) and window background
 * ({@link #getBackgroundColor()});</li>
 * <li>{@link #onCreateContent(Bundle)}, which by default: builds {@link #contentView} with
 * {@link #createContentView()} (the layout {@link #getLayoutId()}, which defaults to
 * {@link #getLayoutResId()}; layout 0 means no content view), sets it as the content, then calls
 * once each, in this order, {@link #onViewInit()}, {@link #onViewCreated(View, Bundle)},
 * {@link #initView(View, Bundle)}, {@link #initViews(View, Bundle)},
 * {@link #initContent(View, Bundle)} (all with the content view, which may be null), sets up the
 * toolbar ({@link #hasToolbar()} / {@link #shouldShowToolbar()}, {@link #isBackEnabled()}), calls
 * {@link #initAdView()} and refreshes the options menu when {@link #hasOptionsMenu()}.</li>
 * </ol>
 * On every resume the overlay hooks {@link #skipOverlay()} and {@link #disableOverlay()} run, and,
 * when {@link #shouldCheckPermission()}, permissions denied earlier that are now granted (in the
 * system settings) are reported to {@link #onPermissionsGranted(int, List)}.
 * <p>
 * The permission hooks {@link #onPermissionsGranted(int, List)} and
 * {@link #onPermissionsDenied(int, List)} do nothing here; the app's permission helper calls them
 * from onRequestPermissionsResult.
 */
public abstract class BActivity extends AppCompatActivity {

    /** The view built by createContentView(); null when the layout is 0 or create was intercepted. */
    protected View contentView;

    /** Permissions last denied per request code, re-checked on resume when shouldCheckPermission(). */
    private final SparseArray<List<String>> deniedPermissions = new SparseArray<>();

    /** Left-edge swipe state (isSwipeBackEnabled()). */
    private boolean edgeSwipeTracking;
    private float edgeSwipeStartX;
    private float edgeSwipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (interceptCreate(savedInstanceState)) {
            super.onCreate(savedInstanceState);
            return;
        }
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setupWindow();
        onCreateContent(savedInstanceState);
    }

    // ---- create hooks ----

    /**
     * First thing onCreate asks. Return true to stop the create: the activity then gets no content
     * and no other create hook runs.
     */
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    /** Runs before the framework's onCreate (window features and orientation still open). */
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    /**
     * Builds and initialises the content; see the class comment for the order. Subclasses that
     * override it call super first.
     */
    protected void onCreateContent(Bundle savedInstanceState) {
        contentView = createContentView();
        if (contentView != null) {
            setContentView(contentView);
        }
        onViewInit();
        onViewCreated(contentView, savedInstanceState);
        initView(contentView, savedInstanceState);
        initViews(contentView, savedInstanceState);
        initContent(contentView, savedInstanceState);
        setupToolbar();
        initAdView();
        if (hasOptionsMenu()) {
            invalidateOptionsMenu();
        }
    }

    /** The content view: the inflated getLayoutId(), or null for layout 0. */
    protected View createContentView() {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return null;
        }
        return getLayoutInflater().inflate(layoutId, null);
    }

    /** The content layout. Defaults to getLayoutResId(), the other name subclasses override. */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    /** The content layout under its second name; 0 (no content view) by default. */
    protected int getLayoutResId() {
        return 0;
    }

    /** Base-level view set-up, right after the content is set and before the subclass hooks. */
    protected void onViewInit() {
    }

    /** First subclass hook, with the content view (null for layout 0). */
    protected void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /** Second subclass hook. */
    protected void initView(View view, Bundle savedInstanceState) {
    }

    /** Third subclass hook. */
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    /** Fourth subclass hook. */
    protected void initContent(View view, Bundle savedInstanceState) {
    }

    /** Called once the views are set up, where a screen with an ad banner would load it. */
    public void initAdView() {
    }

    // ---- window ----

    /** The window hides the status bar (FLAG_FULLSCREEN). */
    public boolean isFullScreen() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Sets FLAG_SECURE (no screenshots, blank in recents). */
    protected boolean isSecureScreen() {
        return false;
    }

    /** Asks for a window without a title bar. */
    protected boolean isActionBarHidden() {
        return false;
    }

    /** Lays the content out under a transparent status bar. */
    protected boolean useTransparentStatusBar() {
        return true;
    }

    /** Lays the content out under a transparent navigation bar. */
    protected boolean useTransparentNavigationBar() {
        return false;
    }

    /**
     * Whether this base colours the status bar at all (when it is not transparent); false leaves
     * it to the subclass.
     */
    public boolean useDefaultStatusBar() {
        return true;
    }

    /** Gives the status bar a transparent colour without laying the content under it. */
    public boolean isTransparentStatusBar() {
        return false;
    }

    /** Dark status bar icons (API 23+). */
    public boolean isLightStatusBar() {
        return false;
    }

    /** The status bar colour; 0 uses getBackgroundColor(). */
    public int getStatusBarColor() {
        return 0;
    }

    /** The window background colour; 0 keeps the theme's. */
    public int getBackgroundColor() {
        return 0;
    }

    private void setupWindow() {
        Window window = getWindow();
        if (isSecureScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (isActionBarHidden()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int background = getBackgroundColor();
        if (useTransparentStatusBar()) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (useDefaultStatusBar()) {
            int statusColor = getStatusBarColor() != 0 ? getStatusBarColor() : background;
            if (isTransparentStatusBar()) {
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (statusColor != 0) {
                window.setStatusBarColor(statusColor);
            }
        }
        if (useTransparentNavigationBar()) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (useTransparentStatusBar() || useDefaultStatusBar())) {
            if (isLightStatusBar()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
        if (background != 0) {
            window.setBackgroundDrawable(new ColorDrawable(background));
        }
    }

    // ---- toolbar and menu ----

    /** Uses the first androidx Toolbar of the content as the action bar. */
    protected boolean hasToolbar() {
        return shouldShowToolbar();
    }

    /** Same as hasToolbar(), under the other name subclasses override. */
    protected boolean shouldShowToolbar() {
        return false;
    }

    /** Shows an up arrow on the action bar that acts as back. */
    protected boolean isBackEnabled() {
        return false;
    }

    /** Whether the screen has an options menu; the menu is refreshed once the views are set up. */
    protected boolean hasOptionsMenu() {
        return false;
    }

    private void setupToolbar() {
        if (hasToolbar() && getSupportActionBar() == null && contentView != null) {
            Toolbar toolbar = findToolbar(contentView);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isBackEnabled()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isBackEnabled()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- swipe back ----

    /**
     * A swipe to the right that starts at the left edge acts as back. Off by default, so that
     * pagers and drawers keep their edge gestures.
     */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isSwipeBackEnabled() && handleEdgeSwipe(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** True when the event ended a back swipe (the event is then consumed). */
    private boolean handleEdgeSwipe(MotionEvent event) {
        float edge = 24 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                edgeSwipeTracking = event.getX() <= edge;
                edgeSwipeStartX = event.getX();
                edgeSwipeStartY = event.getY();
                return false;
            case MotionEvent.ACTION_UP:
                if (edgeSwipeTracking) {
                    edgeSwipeTracking = false;
                    float dx = event.getX() - edgeSwipeStartX;
                    float dy = Math.abs(event.getY() - edgeSwipeStartY);
                    int width = getWindow().getDecorView().getWidth();
                    if (dx > width / 3f && dx > 2 * dy) {
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (edgeSwipeTracking && Math.abs(event.getY() - edgeSwipeStartY)
                        > ViewConfiguration.get(this).getScaledTouchSlop() * 4) {
                    edgeSwipeTracking = false;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                edgeSwipeTracking = false;
                return false;
            default:
                return false;
        }
    }

    // ---- overlays ----

    /** Shows (VISIBLE) or hides the screen's overlay views; this base knows none. */
    public void setOverlayVisibility(int visibility) {
    }

    /**
     * Called on every resume. A screen base that covers the app with an overlay while this screen
     * is in front hides it here; screens that must stay under the overlay override it empty.
     */
    public void skipOverlay() {
    }

    /** Same moment and purpose as skipOverlay(), under the other name some screens override. */
    public void disableOverlay() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        skipOverlay();
        disableOverlay();
        if (shouldCheckPermission()) {
            recheckDeniedPermissions();
        }
    }

    // ---- start-up and purchase ----

    /** Whether start-up content (first-run dialogs and the like) may be shown over this screen now. */
    public boolean isStartupReady() {
        return true;
    }

    /** Called by the billing code once purchases can be made from this screen. */
    public void onPurchaseReady() {
    }

    // ---- permissions ----

    /**
     * When true, permissions denied through onRequestPermissionsResult are checked again on each
     * resume, and those granted meanwhile (in the system settings) reach onPermissionsGranted.
     */
    public boolean shouldCheckPermission() {
        return false;
    }

    /** The requested permissions of requestCode that were granted. */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /** The requested permissions of requestCode that were denied. */
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            deniedPermissions.remove(requestCode);
        } else {
            deniedPermissions.put(requestCode, denied);
        }
    }

    private void recheckDeniedPermissions() {
        for (int i = deniedPermissions.size() - 1; i >= 0; i--) {
            int requestCode = deniedPermissions.keyAt(i);
            List<String> perms = deniedPermissions.valueAt(i);
            boolean allGranted = true;
            for (String perm : perms) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                deniedPermissions.removeAt(i);
                onPermissionsGranted(requestCode, new ArrayList<>(perms));
            }
        }
    }
}
