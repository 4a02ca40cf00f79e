/*
 * Caches the password model and the current number and pattern style ids in static fields, loaded
 * from AppLockPreferences once at class load. It resolves a style id to a ColorItem and builds the
 * matching lock viewer. Style lookups search downloaded resources, custom themes and the download
 * repository, in that order. When an id is not found, the stored style is reset to the
 * display-mode default. The setters update the cache first, then persist the value, and the style
 * setters then post LockStyleChangedEvent. Changes made straight through AppLockPreferences are
 * not seen by this cache.
 */
package app.applock;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.util.Iterator;

import app.theme.ResourceDownloader;
import org.greenrobot.eventbus.EventBus;
import util.ActivityStack;
import util.DeviceChecker;
import download.DownloadRepository;
import events.LockStyleChangedEvent;
import fingerprint.FingerprintManager;
import lockview.NumberViewer;
import lockview.NumberViewer0001;
import lockview.NumberViewer0002;
import lockview.NumberViewer9999;
import lockview.PatternViewer;
import entity.ColorItem;
import entity.SerializableThemeResource;
import styleview.CustomNumberViewer;
import styleview.CustomPatternViewer;
import styleview.DownloadNumberViewer;
import styleview.DownloadPatternViewer;
import styleview.PatternViewer0001;
import styleview.PatternViewer0002;
import styleview.PatternViewer9999;
import styleview.ResourceNumberViewer;
import styleview.ResourcePatternViewer;

public class LockThemeManager {
    public static final String DEFAULT_NUMBER_STYLE;
    public static final String DEFAULT_PATTERN_STYLE;
    private static int passwordModel;
    private static String numberStyle;
    private static String patternStyle;

    static {
        int mode = DisplayMode.getMode();
        // Mode 0 gives "0001", mode 2 gives "9999" and any other mode gives "0002". Pattern styles
        // use the same default.
        DEFAULT_NUMBER_STYLE = mode != 0 ? mode != 2 ? "0002" : "9999" : "0001";
        DEFAULT_PATTERN_STYLE = DEFAULT_NUMBER_STYLE;
        // These reads come after the defaults are assigned because the AppLockPreferences style
        // getters use DEFAULT_NUMBER_STYLE and DEFAULT_PATTERN_STYLE as their defaults. Reading
        // them earlier would see those fields still null.
        passwordModel = AppLockPreferences.getInstance().getPasswordModel();
        numberStyle = AppLockPreferences.getInstance().getSaveNumberStyle();
        patternStyle = AppLockPreferences.getInstance().getSavePatternStyle();
    }

    public static ColorItem findNumberStyle(String styleId) {
        // The first item whose id equals styleId wins. A null styleId is not guarded.
        Iterator<ColorItem> resourceIterator = ResourceDownloader.getInstance().getNumberResources().iterator();
        while (resourceIterator.hasNext()) {
            ColorItem item = resourceIterator.next();
            if (styleId.equals(item.getId())) {
                return item;
            }
        }
        // Custom themes are searched only after no downloaded resource matched.
        Iterator<ColorItem> settingsIterator = CustomThemeManager.getInstance().getNumberThemes().iterator();
        while (settingsIterator.hasNext()) {
            ColorItem item = settingsIterator.next();
            if (styleId.equals(item.getId())) {
                return item;
            }
        }
        // The same theme list serves number and pattern lookups alike.
        Iterator<ColorItem> downloadIterator = DownloadRepository.getInstance().getThemes().iterator();
        while (downloadIterator.hasNext()) {
            ColorItem item = downloadIterator.next();
            if (styleId.equals(item.getId())) {
                return item;
            }
        }
        // Lookup failed, so the stored style is reset to the default. That persists the default
        // and posts an event when it differs, meaning a read can have side effects.
        setNumberStyle(DEFAULT_NUMBER_STYLE);
        Iterator<ColorItem> fallbackIterator = ResourceDownloader.getInstance().getNumberResources().iterator();
        while (fallbackIterator.hasNext()) {
            ColorItem item = fallbackIterator.next();
            if (DEFAULT_NUMBER_STYLE.equals(item.getId())) {
                return item;
            }
        }
        // If even the default is not among the resources, a built-in asset item is returned.
        // Example: in mode 0 this has id "0001", source "assets" and type "number".
        SerializableThemeResource serializableThemeResource = new SerializableThemeResource();
        serializableThemeResource.setId(DEFAULT_NUMBER_STYLE);
        serializableThemeResource.setSource("assets");
        serializableThemeResource.setType("number");
        return serializableThemeResource;
    }

    /**
     * Mirrors findNumberStyle using pattern resources and themes. On a miss it resets the stored
     * pattern style and falls back to an asset item of type "pattern".
     */
    public static ColorItem findPatternStyle(String styleId) {
        Iterator<ColorItem> resourceIterator = ResourceDownloader.getInstance().getPatternResources().iterator();
        while (resourceIterator.hasNext()) {
            ColorItem item = resourceIterator.next();
            if (styleId.equals(item.getId())) {
                return item;
            }
        }
        Iterator<ColorItem> settingsIterator = CustomThemeManager.getInstance().getPatternThemes().iterator();
        while (settingsIterator.hasNext()) {
            ColorItem item = settingsIterator.next();
            if (styleId.equals(item.getId())) {
                return item;
            }
        }
        Iterator<ColorItem> downloadIterator = DownloadRepository.getInstance().getThemes().iterator();
        while (downloadIterator.hasNext()) {
            ColorItem item = downloadIterator.next();
            if (styleId.equals(item.getId())) {
                return item;
            }
        }
        setPatternStyle(DEFAULT_PATTERN_STYLE);
        Iterator<ColorItem> fallbackIterator = ResourceDownloader.getInstance().getPatternResources().iterator();
        while (fallbackIterator.hasNext()) {
            ColorItem item = fallbackIterator.next();
            if (DEFAULT_PATTERN_STYLE.equals(item.getId())) {
                return item;
            }
        }
        SerializableThemeResource serializableThemeResource = new SerializableThemeResource();
        serializableThemeResource.setId(DEFAULT_PATTERN_STYLE);
        serializableThemeResource.setSource("assets");
        serializableThemeResource.setType("pattern");
        return serializableThemeResource;
    }

    /**
     * Each call re-runs the lookup, so a style that has since disappeared is reset to the default
     * here.
     */
    public static ColorItem getCurrentNumberStyle() {
        return findNumberStyle(numberStyle);
    }

    public static String getNumberStyleKey() {
        return numberStyle;
    }

    public static ColorItem getCurrentPatternStyle() {
        return findPatternStyle(patternStyle);
    }

    public static String getPatternStyleKey() {
        return patternStyle;
    }

    /**
     * Only model 2000 uses the pattern style; 1000, 3000 and any other value use the number style.
     */
    public static ColorItem getStyleForPasswordModel(int model) {
        return model == 2000 ? getCurrentPatternStyle() : getCurrentNumberStyle();
    }

    public static NumberViewer createCurrentNumberViewer(boolean useStyle) {
        return createNumberStyleViewer(getCurrentNumberStyle(), useStyle);
    }

    public static PatternViewer createCurrentPatternViewer(boolean useStyle) {
        return createPatternStyleViewer(getCurrentPatternStyle(), useStyle);
    }

    public static NumberViewer createNumberStyleViewer(ColorItem colorItem, boolean useStyle) {
        NumberViewer viewer;
        // Computed once and applied to whichever number viewer is returned, so all branches share
        // the same fingerprint setting.
        boolean fingerprintEnabled = FingerprintManager.getInstance().isEnabled() && DeviceChecker.isSupported();
        if (useStyle) {
            // Custom styles are checked first, then download styles, then id "9999". Every other
            // id gets the resource-based viewer.
            if (colorItem.isCustom()) {
                CustomNumberViewer customViewer = new CustomNumberViewer(ActivityStack.getInstance().getApplication(), colorItem);
                customViewer.setFingerprintEnabled(fingerprintEnabled);
                return customViewer;
            }
            if (colorItem.isDownloadStyle()) {
                DownloadNumberViewer downloadViewer = new DownloadNumberViewer(ActivityStack.getInstance().getApplication(), colorItem);
                downloadViewer.setFingerprintEnabled(fingerprintEnabled);
                return downloadViewer;
            }
            if (!colorItem.getId().equals("9999")) {
                ResourceNumberViewer resourceViewer = new ResourceNumberViewer(ActivityStack.getInstance().getApplication(), colorItem);
                resourceViewer.setFingerprintEnabled(fingerprintEnabled);
                return resourceViewer;
            }
            viewer = new NumberViewer9999(ActivityStack.getInstance().getApplication());
        } else {
            // Without useStyle, colorItem is ignored and the display mode alone picks the viewer:
            // 1 gives 0002, 2 gives 9999, and others give 0001.
            int mode = DisplayMode.getMode();
            if (mode != 1) {
                viewer = mode != 2 ? new NumberViewer0001(ActivityStack.getInstance().getApplication()) : new NumberViewer9999(ActivityStack.getInstance().getApplication());
            } else {
                viewer = new NumberViewer0002(ActivityStack.getInstance().getApplication());
            }
        }
        viewer.setFingerprintEnabled(fingerprintEnabled);
        return viewer;
    }

    public static PatternViewer createPatternStyleViewer(ColorItem colorItem, boolean useStyle) {
        int mode;
        if (useStyle) {
            if (colorItem.isCustom()) {
                // Custom pattern styles use PatternViewer9999 in display mode 2 and the custom
                // viewer otherwise.
                return DisplayMode.getMode() != 2 ? new CustomPatternViewer(ActivityStack.getInstance().getApplication(), colorItem) : new PatternViewer9999(ActivityStack.getInstance().getApplication(), colorItem);
            }
            if (colorItem.isDownloadStyle()) {
                return new DownloadPatternViewer(ActivityStack.getInstance().getApplication(), colorItem);
            }
            if (colorItem.getId().equals("0001")) {
                return new PatternViewer0001(ActivityStack.getInstance().getApplication(), colorItem);
            }
            if (colorItem.getId().equals("0002")) {
                return new PatternViewer0002(ActivityStack.getInstance().getApplication(), colorItem);
            }
            if (colorItem.getId().equals("9999")) {
                return new PatternViewer9999(ActivityStack.getInstance().getApplication(), colorItem);
            }
            // Only serializable theme resources get the resource viewer. Any other unmatched item
            // falls through to the display-mode choice.
            if (colorItem instanceof SerializableThemeResource) {
                return new ResourcePatternViewer(ActivityStack.getInstance().getApplication(), (SerializableThemeResource) colorItem);
            }
        }
        // Reached when useStyle is false or no style branch matched: mode 0 gives 0001, mode 2
        // gives 9999, and others give 0002.
        mode = DisplayMode.getMode();
        if (mode == 0) {
            return new PatternViewer0001(ActivityStack.getInstance().getApplication(), colorItem);
        }
        return mode != 2 ? new PatternViewer0002(ActivityStack.getInstance().getApplication(), colorItem) : new PatternViewer9999(ActivityStack.getInstance().getApplication(), colorItem);
    }

    public static int getPasswordModelValue() {
        return passwordModel;
    }

    public static boolean isGesturePasswordMode() {
        return passwordModel == 2000;
    }

    public static boolean isNumberPasswordMode() {
        return passwordModel == 1000 || passwordModel == 3000;
    }

    public static void loadCurrentStyleIcon(Context context, AppCompatImageView appCompatImageView, boolean numberStyle) {
        // An empty wallpaper makes loadStyleIcon use the style's own background.
        loadStyleIcon(context, appCompatImageView, numberStyle ? getCurrentNumberStyle() : getCurrentPatternStyle(), "");
    }

    public static void loadStyleIcon(Context context, AppCompatImageView appCompatImageView, ColorItem colorItem, String wallpaper) {
        // A non-empty wallpaper name is mapped through WallpaperHelper; otherwise the style's
        // background resource is used. 0 means no local resource.
        int wallpaperResId = TextUtils.isEmpty(wallpaper) ? colorItem.getBackgroundRes() : WallpaperHelper.getWallpaperResId(wallpaper);
        if (wallpaperResId != 0) {
            // Clearing the pending Glide request first stops an earlier asynchronous load from
            // replacing the resource image afterwards.
            Glide.with(context).clear(appCompatImageView);
            appCompatImageView.setImageResource(wallpaperResId);
        } else {
            // Without a local resource, the image is loaded by the style's path, or by its id when
            // the path is empty.
            ImageLoader.loadWallpaper(context, colorItem, appCompatImageView, TextUtils.isEmpty(colorItem.getPath()) ? colorItem.getId() : colorItem.getPath());
        }
    }

    public static void setNumberStyle(String style) {
        // Null or unchanged styles are skipped, so no write happens and no LockStyleChangedEvent
        // is posted. Example: setting "0001" twice posts only once.
        if (style == null || style.equals(numberStyle)) {
            return;
        }
        numberStyle = style;
        AppLockPreferences.getInstance().setSaveNumberStyle(style);
        // The event is posted after the cache and the stored value are updated, so subscribers
        // that read the style see the new id.
        EventBus.getDefault().post(new LockStyleChangedEvent());
    }

    public static void setPasswordModel(int model) {
        // The cache is set before persisting because AppLockPreferences.setPasswordModel runs
        // adjustPasswordModel, which reads getPasswordModelValue. Reversing the order would
        // reconcile against the old model.
        passwordModel = model;
        AppLockPreferences.getInstance().setPasswordModel(passwordModel);
    }

    public static void setPatternStyle(String style) {
        if (style == null || style.equals(patternStyle)) {
            return;
        }
        patternStyle = style;
        AppLockPreferences.getInstance().setSavePatternStyle(style);
        EventBus.getDefault().post(new LockStyleChangedEvent());
    }
}
