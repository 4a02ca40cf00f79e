/*
 * Stores the app-lock settings, such as lock type, saved passwords, style ids, alert options and
 * wallpaper timestamps, as typed values in one preference store. Each key has a getter that
 * supplies a default when the key is absent. Most setters write their value straight through. A
 * few setters do more. Style setters ignore empty input, and setPasswordModel also records the
 * last numeric model and calls adjustPasswordModel. adjustPasswordModel compares the sub model
 * with the primary model cached in LockThemeManager and with the saved passwords, so
 * LockThemeManager should update its cached model before this class stores it.
 */
package app.applock;

import android.content.SharedPreferences;
import android.text.TextUtils;

import util.ActivityStack;
import app.util.ScreenUtils;
import fingerprint.FingerprintManager;
import prefs.BasePreferences;

public class AppLockPreferences extends BasePreferences {
    public static final String KEY_DISPLAY_APP_LOCKER_ON_UNLOCK = "display_app_locker_on_unlock";
    /**
     * Key shared by setSaveCustomTimes and getSaveCustomTimes; getSaveCustomTimes rewrites an int
     * found under it as a long.
     */
    private static final String KEY_IS_SAVE_CUSTOM_COUNTS = "save_custom_times";
    private static final String KEY_INTRUDER_CAMERA_TIME = "IntruderCameraTipTime";
    public static final String KEY_PASSWORD_MODEL = "password_model";
    private static final String KEY_PASSWORD_NUMBER_LAST_MODEL = "PasswordNumberLastModel";
    public static final String KEY_PREVENT_UNINSTALL_PACKAGE = "PreventUninstallPackage";
    public static final String KEY_RESET_IMAGE_COLUMN_ENABLE = "ResetImageColumnEnable";
    public static final String KEY_SAVE_USE_ENGLISH = "save_use_english";
    public static final String KEY_UNLOCK_ANIMATION_STYLE_ENABLE = "unlock_animation_style_enable";
    public static final String KEY_UNLOCK_ANIMATION_STYLE_INDEX = "unlock_animation_style_index";
    public static final String KEY_WALLPAPER_DOWNLOAD_TIME = "WallpaperDownloadTime";
    public static final String KEY_WALLPAPER_INTERVAL_TIME = "WallpaperIntervalTime";
    public static final String KEY_WALLPAPER_VERSION_CODE = "WallpaperVersionCode";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AppLockPreferences sInstance;

    /**
     * The instance is created lazily on first call, and the lock is taken only while it is still
     * null.
     */
    public static AppLockPreferences getInstance() {
        if (sInstance == null) {
            synchronized (AppLockPreferences.class) {
                if (sInstance == null) {
                    sInstance = new AppLockPreferences();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the same key as isFingerprintHotEnabled with the same default of true, so the two
     * getters always agree.
     */
    public boolean isFingerprintHotOption() {
        return getBoolean("FingerprintHotEnable", true);
    }

    public void setAlertInIncorrectEnabled(boolean enabled) {
        putBoolean("AlertInIncorrectEnable", enabled);
    }

    public void setAlertInIncorrectErrorTimes(int times) {
        putInt("AlertInIncorrectErrorTimes", times);
    }

    public void setAlertInIncorrectIndex(int index) {
        putInt("AlertInIncorrectIndex", index);
    }

    public void setAnonymousAccessNewCount(int count) {
        putInt("anonymous_access_new_count", count);
    }

    public void setAppLockEnabled(boolean enabled) {
        putBoolean("AppLockEnable", enabled);
    }

    public void setBiometricEnabled(boolean enabled) {
        putBoolean("BiometricEnable", enabled);
    }

    public void setSaveCustomTimes(long times) {
        putLong(KEY_IS_SAVE_CUSTOM_COUNTS, times);
    }

    public void setDisplayAppLockerOnUnlock(boolean enabled) {
        putBoolean("display_app_locker_on_unlock", enabled);
    }

    /**
     * Writes the same key as setFingerprintHotOption, so either setter changes what both
     * fingerprint-hot getters return.
     */
    public void setFingerprintHotEnabled(boolean enabled) {
        putBoolean("FingerprintHotEnable", enabled);
    }

    public void setFingerprintHotOption(boolean enabled) {
        putBoolean("FingerprintHotEnable", enabled);
    }

    public void setForgetFingerprintEnabled(boolean enabled) {
        putBoolean("ForgetFingerprintEnable", enabled);
    }

    public void setHideNotificationEnabled(boolean enabled) {
        putBoolean("HideNotificationEnable", enabled);
    }

    public void setIntruderCameraCountTipEnabled(boolean enabled) {
        putBoolean("IntruderCameraCountTipEnable", enabled);
    }

    public void setIntruderCameraTipEnabled(boolean enabled) {
        putBoolean("IntruderCameraTipEnable", enabled);
    }

    public void setIntruderCameraTipPackage(String packageName) {
        putString("IntruderCameraTipPackage", packageName);
    }

    public void setIntruderCameraTipTime(long time) {
        putLong(KEY_INTRUDER_CAMERA_TIME, time);
    }

    /**
     * The plain and "Last" wallpaper setters and getters share one key per value (download time,
     * interval time, version code), so a value written under either name is read back by both
     * getters.
     */
    public void setWallpaperDownloadTime(long time) {
        putLong(KEY_WALLPAPER_DOWNLOAD_TIME, time);
    }

    public void setLastWallpaperDownloadTime(long time) {
        putLong(KEY_WALLPAPER_DOWNLOAD_TIME, time);
    }

    public void setWallpaperIntervalTime(long time) {
        putLong(KEY_WALLPAPER_INTERVAL_TIME, time);
    }

    public void setLastWallpaperIntervalTime(long time) {
        putLong(KEY_WALLPAPER_INTERVAL_TIME, time);
    }

    public void setWallpaperVersionCode(String versionCode) {
        putString(KEY_WALLPAPER_VERSION_CODE, versionCode);
    }

    public void setLastWallpaperVersionCode(String versionCode) {
        putString(KEY_WALLPAPER_VERSION_CODE, versionCode);
    }

    public void setPasswordHint(String hint) {
        putString("password_hint", hint);
    }

    /**
     * The model is written first so that adjustPasswordModel runs after it; adjustPasswordModel
     * reads the primary model from LockThemeManager, not from this key.
     */
    public void setPasswordModel(int model) {
        putInt("password_model", model);
        // Only the numeric models 1000 and 3000 are remembered, so after switching to 2000,
        // getPasswordNumberLastModel still returns the last numeric one.
        if (model == 1000 || model == 3000) {
            setPasswordNumberLastModel(model);
        }
        adjustPasswordModel();
    }

    public void setPasswordModelSub(int model) {
        putInt("password_model_sub", model);
    }

    public void setPasswordNumberLastModel(int model) {
        putInt(KEY_PASSWORD_NUMBER_LAST_MODEL, model);
    }

    public void setPreventUninstallPackage(String packageName) {
        putString(KEY_PREVENT_UNINSTALL_PACKAGE, packageName);
    }

    public void setResetImageColumnEnabled(boolean enabled) {
        putBoolean(KEY_RESET_IMAGE_COLUMN_ENABLE, enabled);
    }

    public void setRiskReminderAutoStart(boolean enabled) {
        putBoolean("RiskReminderAutoStart", enabled);
    }

    public void setSaveErrorTimesPhoto(int times) {
        putInt("save_error_times_photo", times);
    }

    public void setSaveNumberPassword(String password) {
        putString("save_number_password", password);
    }

    public void setSaveNumberPassword6(String password) {
        putString("save_number_password_6", password);
    }

    /**
     * TextUtils.isEmpty is true for null and "", so either input keeps the previously stored style
     * instead of clearing it.
     */
    public void setSaveNumberStyle(String style) {
        if (TextUtils.isEmpty(style)) {
            return;
        }
        putString("save_number_style", style);
    }

    /**
     * As with the style setters, null or empty background ids are ignored, which keeps the last
     * stored background.
     */
    public void setSaveNumberStyleBackground0001(String background) {
        if (TextUtils.isEmpty(background)) {
            return;
        }
        putString("save_number_style_background_0001", background);
    }

    public void setSaveNumberStyleBackground0002(String background) {
        if (TextUtils.isEmpty(background)) {
            return;
        }
        putString("save_number_style_background_0002", background);
    }

    public void setSaveNumberStyleBackground9999(String background) {
        if (TextUtils.isEmpty(background)) {
            return;
        }
        putString("save_number_style_background_9999", background);
    }

    public void setSavePatternPassword(String password) {
        putString("save_pattern_password", password);
    }

    /**
     * Null or empty pattern styles are ignored, so getSavePatternStyle keeps its stored value or
     * its default.
     */
    public void setSavePatternStyle(String style) {
        if (TextUtils.isEmpty(style)) {
            return;
        }
        putString("save_pattern_style", style);
    }

    public void setSavePatternStyleBackground0001(String background) {
        if (TextUtils.isEmpty(background)) {
            return;
        }
        putString("save_pattern_style_background_0001", background);
    }

    public void setSavePatternStyleBackground0002(String background) {
        if (TextUtils.isEmpty(background)) {
            return;
        }
        putString("save_pattern_style_background_0002", background);
    }

    public void setSavePatternStyleBackground9999(String background) {
        if (TextUtils.isEmpty(background)) {
            return;
        }
        putString("save_pattern_style_background_9999", background);
    }

    public void setShuttleSoundEnabled(boolean enabled) {
        putBoolean("ShuttleSoundEnable", enabled);
    }

    public void setThemeNewTipEnabled(boolean enabled) {
        putBoolean("ThemeNewTipEnable", enabled);
    }

    public void setVibrateOnWarningEnabled(boolean enabled) {
        putBoolean("VibrateOnWarningEnable", enabled);
    }

    public void setVoiceAlertEnabled(boolean enabled) {
        putBoolean("VoiceAlertEnable", enabled);
    }

    public void setVoiceAlertSex(String sex) {
        putString("VoiceAlertSex", sex);
    }

    // Keeps the secondary password model consistent with the current primary model and the saved passwords.
    public void adjustPasswordModel() {
        int passwordModelSub = getPasswordModelSub();
        // Sub model 0 is the getter's default and means no secondary model is set, so there is
        // nothing to reconcile.
        if (passwordModelSub == 0) {
            return;
        }
        // The primary model comes from LockThemeManager's cached copy, which
        // LockThemeManager.setPasswordModel updates before calling into this class.
        int passwordModelValue = LockThemeManager.getPasswordModelValue();
        if (passwordModelValue == 1000 || passwordModelValue == 3000) {
            // Example: primary 1000 and sub 3000 with a saved pattern password gives sub 2000.
            // With no pattern password, sub stays 3000. Primary 1000 with sub 2000 is left
            // unchanged.
            if (passwordModelSub == 1000 || passwordModelSub == 3000) {
                if (TextUtils.isEmpty(getSavePatternPassword())) {
                    return;
                }
                setPasswordModelSub(2000);
                return;
            }
            return;
        }
        // Past this point the primary model is not 1000 or 3000, and only the pair primary 2000
        // with sub 2000 is rewritten.
        if (passwordModelValue != 2000 || passwordModelSub != 2000) {
            return;
        }
        // The 4-digit number password is preferred. Example: number "1234" saved gives sub 1000,
        // only a six-digit password saved gives 3000, and neither saved leaves sub at 2000.
        if (!TextUtils.isEmpty(getSaveNumberPassword())) {
            setPasswordModelSub(1000);
        } else {
            if (TextUtils.isEmpty(getSaveNumberPassword6())) {
                return;
            }
            setPasswordModelSub(3000);
        }
    }

    public void clearLegacyPreferences() {
        SharedPreferences preferences = getPreferences();
        // With no store available the cleanup is skipped silently.
        if (preferences != null) {
            // Removing password_model and display_app_locker_on_unlock makes getPasswordModel fall
            // back to 1000 and isDisplayAppLockerOnUnlock fall back to true until they are written
            // again. All removals are committed in one asynchronous apply.
            preferences.edit().remove(KEY_PASSWORD_MODEL).remove("random_keyboard").remove("save_hide_line").remove("save_fingerprint_model").remove("save_new_app_lock").remove(KEY_DISPLAY_APP_LOCKER_ON_UNLOCK).remove("save_open_vibration").remove(KEY_UNLOCK_ANIMATION_STYLE_ENABLE).remove(KEY_UNLOCK_ANIMATION_STYLE_INDEX).remove(KEY_SAVE_USE_ENGLISH).apply();
        }
    }

    public boolean isAlertInIncorrectEnabled() {
        return getBoolean("AlertInIncorrectEnable", false);
    }

    public boolean isAppLockEnabled() {
        return getBoolean("AppLockEnable", true);
    }

    public boolean isBiometricEnabled() {
        return getBoolean("BiometricEnable", false);
    }

    public boolean isDeprecatedFlagEnabled() {
        return false;
    }

    public boolean isDisplayAppLockerOnUnlock() {
        // Screens 330 dp wide or narrower always get false, whatever the stored flag says.
        // Example: a 320 dp screen returns false even when the key holds true.
        if (ScreenUtils.getScreenWidthDp(ActivityStack.getInstance().getApplication()) <= 330) {
            return false;
        }
        return getInstance().getBoolean("display_app_locker_on_unlock", true);
    }

    public boolean isFingerprintHotEnabled() {
        return getBoolean("FingerprintHotEnable", true);
    }

    public boolean isForgetFingerprintEnabled() {
        // The default is evaluated on each read, so with no stored value the result follows
        // whether FingerprintManager reports fingerprint as available at that moment.
        return getBoolean("ForgetFingerprintEnable", FingerprintManager.getInstance().isAvailable());
    }

    public boolean isIntruderCameraCountTipEnabled() {
        return getBoolean("IntruderCameraCountTipEnable", true);
    }

    public boolean isIntruderCameraTipEnabled() {
        return getBoolean("IntruderCameraTipEnable", true);
    }

    public boolean isResetImageColumnEnabled() {
        return getBoolean(KEY_RESET_IMAGE_COLUMN_ENABLE, true);
    }

    public boolean isRiskReminderAutoStart() {
        // When PermissionIntentHelper reports no check is required, this is true regardless of the
        // stored flag; the stored value, default false, matters only otherwise.
        return !PermissionIntentHelper.isCheckRequired() || getBoolean("RiskReminderAutoStart", false);
    }

    /** A stored password of any lock type, or "" when none is set. */
    public String getPassword() {
        // Checks the pattern password first, then the number password, then the six-digit one.
        // Example: pattern "" and number "1234" returns "1234".
        for (String password : new String[]{getSavePatternPassword(), getSaveNumberPassword(), getSaveNumberPassword6()}) {
            if (!TextUtils.isEmpty(password)) {
                return password;
            }
        }
        return "";
    }

    /** The recovery e-mail address, "" when none was saved. */
    public String getMail() {
        return getString("save_mail", "");
    }

    /** The answer to the secret question, "" when none was saved. */
    public String getQuestionAnswer() {
        return getString("save_secret_answer", "");
    }

    /** The device screen locks when the wrong-password alarm sounds (needs device admin). */
    public boolean isLockDeviceEnabled() {
        return getBoolean("LockDeviceEnable", false);
    }

    public boolean isThemeNewTipEnabled() {
        return getBoolean("ThemeNewTipEnable", false);
    }

    public boolean isVibrateOnWarningEnabled() {
        return getBoolean("VibrateOnWarningEnable", false);
    }

    public boolean isVoiceAlertEnabled() {
        return getBoolean("VoiceAlertEnable", false);
    }

    public AppLockPreferences() {
        super("ShardPreference_AppLocker");
    }

    public int getAnonymousAccessNewCount() {
        return getInt("anonymous_access_new_count", 0);
    }

    public long getLastWallpaperDownloadTime() {
        return getLong(KEY_WALLPAPER_DOWNLOAD_TIME, 0L);
    }

    public long getLastWallpaperIntervalTime() {
        return getLong(KEY_WALLPAPER_INTERVAL_TIME, 0L);
    }

    public String getLastWallpaperVersionCode() {
        return getString(KEY_WALLPAPER_VERSION_CODE, "");
    }

    public int getAlertInIncorrectErrorTimes() {
        // With no stored value, three wrong attempts is the alert threshold.
        return getInt("AlertInIncorrectErrorTimes", 3);
    }

    public int getAlertInIncorrectIndex() {
        return getInt("AlertInIncorrectIndex", 0);
    }

    public long getWallpaperDownloadTime() {
        return getLong(KEY_WALLPAPER_DOWNLOAD_TIME, 0L);
    }

    public long getWallpaperIntervalTime() {
        return getLong(KEY_WALLPAPER_INTERVAL_TIME, 0L);
    }

    public String getWallpaperVersionCode() {
        return getString(KEY_WALLPAPER_VERSION_CODE, "");
    }

    public String getIntruderCameraTipPackage() {
        return getString("IntruderCameraTipPackage", "");
    }

    public long getIntruderCameraTipTime() {
        return getLong(KEY_INTRUDER_CAMERA_TIME, 0L);
    }

    public String getPreventUninstallPackage() {
        return getString(KEY_PREVENT_UNINSTALL_PACKAGE, "");
    }

    public int getSaveErrorTimesPhoto() {
        // Defaults to 3 when no count has been stored.
        return getInt("save_error_times_photo", 3);
    }

    public int getPasswordModel() {
        // With nothing stored, the numeric model 1000 is assumed; LockThemeManager caches this
        // value when its class is initialized.
        return getInt("password_model", 1000);
    }

    public int getPasswordModelSub() {
        return getInt("password_model_sub", 0);
    }

    public String getPasswordHint() {
        return getString("password_hint", "");
    }

    public int getPasswordNumberLastModel() {
        // Defaults to 1000 when setPasswordModel has never stored a numeric model.
        return getInt(KEY_PASSWORD_NUMBER_LAST_MODEL, 1000);
    }

    public String getSaveNumberPassword() {
        return getString("save_number_password", "");
    }

    public String getSaveNumberPassword6() {
        return getString("save_number_password_6", "");
    }

    public String getSaveNumberStyle() {
        // The default comes from LockThemeManager, whose static initializer sets
        // DEFAULT_NUMBER_STYLE before it calls this getter.
        return getString("save_number_style", LockThemeManager.DEFAULT_NUMBER_STYLE);
    }

    public String getSaveNumberStyleBackground0001() {
        // The default background depends on DisplayMode: mode 0 gives "0001" and any other mode
        // gives "0003". The 0002 and 9999 variants use fixed defaults.
        return getString("save_number_style_background_0001", DisplayMode.getMode() != 0 ? "0003" : "0001");
    }

    public String getSaveNumberStyleBackground0002() {
        return getString("save_number_style_background_0002", "0001");
    }

    public String getSaveNumberStyleBackground9999() {
        return getString("save_number_style_background_9999", "0024");
    }

    public String getSavePatternPassword() {
        return getString("save_pattern_password", "");
    }

    public String getSavePatternStyle() {
        return getString("save_pattern_style", LockThemeManager.DEFAULT_PATTERN_STYLE);
    }

    public String getSavePatternStyleBackground0001() {
        return getString("save_pattern_style_background_0001", DisplayMode.getMode() != 0 ? "0003" : "0001");
    }

    public String getSavePatternStyleBackground0002() {
        return getString("save_pattern_style_background_0002", "0001");
    }

    public String getSavePatternStyleBackground9999() {
        return getString("save_pattern_style_background_9999", "0024");
    }

    // Older versions stored this value as an int; read it that way and store it again as a long.
    public long getSaveCustomTimes() {
        try {
            // Values stored as a long are returned directly; reading an int value this way throws,
            // and the catch performs the migration.
            return getLong(KEY_IS_SAVE_CUSTOM_COUNTS, 0L);
        } catch (Exception e) {
            // Stored int values are widened to long, and an absent key yields 0.
            long customTimes = getInt(KEY_IS_SAVE_CUSTOM_COUNTS, 0);
            SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                // The int entry is removed before the long is written, so the key ends up holding
                // only the long and later calls succeed in the try block.
                preferences.edit().remove(KEY_IS_SAVE_CUSTOM_COUNTS).apply();
            }
            setSaveCustomTimes(customTimes);
            return customTimes;
        }
    }

    public String getVoiceAlertSex() {
        // With no stored choice, "Male" is returned.
        return getString("VoiceAlertSex", "Male");
    }

    public boolean isShuttleSoundEnabled() {
        return getBoolean("ShuttleSoundEnable", true);
    }

    /** Whether the user asked not to see the exit tip of the clean-up screens again. */
    public boolean isTipHidden() {
        return getBoolean("clean_exit_tip_hidden", false);
    }

    public void setTipHidden(boolean hidden) {
        putBoolean("clean_exit_tip_hidden", hidden);
    }
}
