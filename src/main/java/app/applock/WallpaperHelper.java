/*
 * Resolves wallpaper data for the number-password style and the pattern style. getWallpaperPath
 * and setWallpaperPath read and write a per-style stored path in AppLockPreferences, but only for
 * ids 0001, 0002 and 9999. getWallpaperResId maps ids 0001 to 0030 to bundled drawables, with 0003
 * as the default. Each write ends by posting a WallpaperChangedEvent on the default EventBus.
 */
package app.applock;

import android.text.TextUtils;

import locker.app.safe.applocker.R;

import entity.ColorItem;
import events.WallpaperChangedEvent;

public class WallpaperHelper {

    /**
     * 获取指定壁纸对象的图片路径
     *
     * @param item 壁纸对象
     * @return 图片路径
     */
    public static String getWallpaperPathFor(ColorItem item) {
        // Uses the item's own style flag and id, so a null item throws before any lookup.
        return getWallpaperPath(item.isNumberStyle(), item.getId());
    }

    /**
     * 获取指定风格下的图片壁纸路径
     *
     * @param isNumberStyle 是否是数字密码风格
     * @param id            wallpaper id
     * @return 图片路径 如果没有就是""
     */
    public static String getWallpaperPath(boolean isNumberStyle, String id) {
        // Any id other than the three stored ones returns the empty string. A null id throws
        // NullPointerException, because equals is called on the id itself.
        String pathName = "";
        if (isNumberStyle) {
            // The checks are exclusive and tried in order, so only the matched slot's getter is
            // read.
            if (id.equals("0001")) {
                pathName = AppLockPreferences.getInstance().getSaveNumberStyleBackground0001();
            } else if (id.equals("0002")) {
                pathName = AppLockPreferences.getInstance().getSaveNumberStyleBackground0002();
            } else if (id.equals("9999")) {
                pathName = AppLockPreferences.getInstance().getSaveNumberStyleBackground9999();
            }
        } else {
            if (id.equals("0001")) {
                pathName = AppLockPreferences.getInstance().getSavePatternStyleBackground0001();
            } else if (id.equals("0002")) {
                pathName = AppLockPreferences.getInstance().getSavePatternStyleBackground0002();
            } else if (id.equals("9999")) {
                pathName = AppLockPreferences.getInstance().getSavePatternStyleBackground9999();
            }
        }
        return pathName;
    }

    /**
     * 通过ID唯一查找资源ID
     *
     * @param id 唯一ID
     * @return 资源ID
     */
    public static int getWallpaperResId(String id) {
        int res;
        // Null or empty ids, and any id outside 0001 to 0030 such as 9999 or 0031, fall back to
        // drawable 0003.
        if (TextUtils.isEmpty(id)) {
            return R.drawable.wallpaper_background_0003;
        }
        switch (id) {
            case "0001":
                res = R.drawable.wallpaper_background_0001;
                break;
            case "0002":
                res = R.drawable.wallpaper_background_0002;
                break;
            case "0003":
                res = R.drawable.wallpaper_background_0003;
                break;
            case "0004":
                res = R.drawable.wallpaper_background_0004;
                break;
            case "0005":
                res = R.drawable.wallpaper_background_0005;
                break;
            case "0006":
                res = R.drawable.wallpaper_background_0006;
                break;
            case "0007":
                res = R.drawable.wallpaper_background_0007;
                break;
            case "0008":
                res = R.drawable.wallpaper_background_0008;
                break;
            case "0009":
                res = R.drawable.wallpaper_background_0009;
                break;
            case "0010":
                res = R.drawable.wallpaper_background_0010;
                break;
            case "0011":
                res = R.drawable.wallpaper_background_0011;
                break;
            case "0012":
                res = R.drawable.wallpaper_background_0012;
                break;
            case "0013":
                res = R.drawable.wallpaper_background_0013;
                break;
            case "0014":
                res = R.drawable.wallpaper_background_0014;
                break;
            case "0015":
                res = R.drawable.wallpaper_background_0015;
                break;
            case "0016":
                res = R.drawable.wallpaper_background_0016;
                break;
            case "0017":
                res = R.drawable.wallpaper_background_0017;
                break;
            case "0018":
                res = R.drawable.wallpaper_background_0018;
                break;
            case "0019":
                res = R.drawable.wallpaper_background_0019;
                break;
            case "0020":
                res = R.drawable.wallpaper_background_0020;
                break;
            case "0021":
                res = R.drawable.wallpaper_background_0021;
                break;
            case "0022":
                res = R.drawable.wallpaper_background_0022;
                break;
            case "0023":
                res = R.drawable.wallpaper_background_0023;
                break;
            case "0024":
                res = R.drawable.wallpaper_background_0024;
                break;
            case "0025":
                res = R.drawable.wallpaper_background_0025;
                break;
            case "0026":
                res = R.drawable.wallpaper_background_0026;
                break;
            case "0027":
                res = R.drawable.wallpaper_background_0027;
                break;
            case "0028":
                res = R.drawable.wallpaper_background_0028;
                break;
            case "0029":
                res = R.drawable.wallpaper_background_0029;
                break;
            case "0030":
                res = R.drawable.wallpaper_background_0030;
                break;
            default:
                res = R.drawable.wallpaper_background_0003;
        }
        return res;
    }

    /**
     * 通过ID唯一查找资源ID
     *
     * @param id 唯一ID
     * @return 资源ID
     */
    public static int getWallpaperResIdFor(boolean isNumberStyle, String id) {
        // The value passed on is the stored path from getWallpaperPath, not the id. The result is
        // a specific drawable only when that stored value equals one of 0001 to 0030; an empty or
        // other value gives drawable 0003.
        return getWallpaperResId(getWallpaperPath(isNumberStyle, id));
    }

    /**
     * Writes path to the preference slot for the given style and id, then posts
     * WallpaperChangedEvent on the default EventBus. An id outside 0001, 0002 and 9999 writes
     * nothing, but the event is still posted.
     */
    public static void setWallpaperPath(boolean isNumberStyle, String id, String path) {
        if (isNumberStyle) {
            // The literal is compared against id, so a null id matches nothing here instead of
            // throwing as it does in getWallpaperPath.
            if ("0001".equals(id)) {
                AppLockPreferences.getInstance().setSaveNumberStyleBackground0001(path);
            }
            if ("0002".equals(id)) {
                AppLockPreferences.getInstance().setSaveNumberStyleBackground0002(path);
            }
            if ("9999".equals(id)) {
                AppLockPreferences.getInstance().setSaveNumberStyleBackground9999(path);
            }
        } else {
            if ("0001".equals(id)) {
                AppLockPreferences.getInstance().setSavePatternStyleBackground0001(path);
            }
            if ("0002".equals(id)) {
                AppLockPreferences.getInstance().setSavePatternStyleBackground0002(path);
            }
            if ("9999".equals(id)) {
                AppLockPreferences.getInstance().setSavePatternStyleBackground9999(path);
            }
        }
        // 发送背景变更事件
        org.greenrobot.eventbus.EventBus.getDefault().post(new WallpaperChangedEvent());
    }

}
