/*
 * Persists the theme-resource download state for ResourceConfigBase: the last download time, the
 * refresh interval and the version code are read and written through AppLockPreferences under
 * fixed keys, and the directory and the config and version file names are constants. One lazily
 * created instance is shared, and refreshResources hands reloading to ResourceDownloader.
 */
package app.theme;

import app.applock.AppLockPreferences;
import util.ActivityStack;

public class ResourceConfig extends ResourceConfigBase {

    /**
     * Computed once, when the class is first initialized, as the parent of the app's files
     * directory plus "/resource/", so a context must already be available by then.
     * ResourceDownloader and the path mapper in ResourceUtils read this field directly.
     */
    public static final String resourceDir = ActivityStack.getInstance().getContext().getFilesDir().getParent() + "/resource/";
    private static volatile ResourceConfig instance;

    private ResourceConfig() {
    }

    public static ResourceConfig getInstance() {
        if (instance == null) {
            synchronized (ResourceConfig.class) {
                if (instance == null) {
                    instance = new ResourceConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public long getDownloadTime() {
        // Returns 0 until a download time has been stored; getIntervalTime behaves the same way,
        // and getVersionCode returns "" in that case.
        return AppLockPreferences.getInstance().getLong("resources_download_time", 0L);
    }

    @Override
    public long getIntervalTime() {
        return AppLockPreferences.getInstance().getLong("resources_interval_time", 0L);
    }

    @Override
    public String getResourceDir() {
        return resourceDir;
    }

    @Override
    public String getConfigFileName() {
        return "config.xml";
    }

    @Override
    public String getVersionFileName() {
        return "version.xml";
    }

    @Override
    public String getVersionCode() {
        return AppLockPreferences.getInstance().getString("resources_version_code", "");
    }

    @Override
    public void refreshResources() {
        ResourceDownloader.getInstance().forceRefresh();
    }

    @Override
    public void setDownloadTime(long downloadTime) {
        AppLockPreferences.getInstance().putLong("resources_download_time", downloadTime);
    }

    @Override
    public void setIntervalTime(long intervalTime) {
        AppLockPreferences.getInstance().putLong("resources_interval_time", intervalTime);
    }

    @Override
    public void setVersionCode(String versionCode) {
        AppLockPreferences.getInstance().putString("resources_version_code", versionCode);
    }

}
