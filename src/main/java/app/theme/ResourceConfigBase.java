package app.theme;

import android.content.res.AssetManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import config.AppConfig;
import net.jalvovia.HttpClient;
import app.applock.AppLockPreferences;
import thread.ThreadPool;
import util.ActivityStack;
import util.Logger;
import util.StreamUtils;

/**
 * One downloadable catalogue of the theme server: version.xml ({@code <version code=".."
 * interval="ms"/>}) and config.xml live at {base url}/{folder name}/ on the server and in the
 * local resource folder. The defaults keep times and version in the preferences under the folder
 * name.
 */
public abstract class ResourceConfigBase {

    private static final long DEFAULT_INTERVAL = 24L * 3600 * 1000;

    /** Local folder, ending in '/'. */
    public abstract String getResourceDir();

    /** Reloads the lists from the local files (and posts their change event). */
    public abstract void refreshResources();

    private String key(String name) {
        return new File(getResourceDir()).getName() + "_" + name;
    }

    public long getDownloadTime() {
        return AppLockPreferences.getInstance().getLong(key("download_time"), 0L);
    }

    public void setDownloadTime(long downloadTime) {
        AppLockPreferences.getInstance().putLong(key("download_time"), downloadTime);
    }

    public long getIntervalTime() {
        return AppLockPreferences.getInstance().getLong(key("interval_time"), 0L);
    }

    public void setIntervalTime(long intervalTime) {
        AppLockPreferences.getInstance().putLong(key("interval_time"), intervalTime);
    }

    public String getVersionCode() {
        return AppLockPreferences.getInstance().getString(key("version_code"), "");
    }

    public void setVersionCode(String versionCode) {
        AppLockPreferences.getInstance().putString(key("version_code"), versionCode);
    }

    public String getConfigFileName() {
        return "config.xml";
    }

    public String getVersionFileName() {
        return "version.xml";
    }

    /** Refreshes when the interval since the last download has passed. */
    public void checkRefresh() {
        if (System.currentTimeMillis() - getDownloadTime() >= getIntervalTime()) {
            refresh();
        }
    }

    /**
     * Copies the copy bundled in assets/{folder name}/ into the folder when it has none, takes
     * its version when none is stored, and reloads the lists.
     */
    public void loadLocal() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                copyLocal();
                refreshResources();
            }
        });
    }

    /** Synchronized with store(), so a bundled copy never replaces a downloaded catalogue. */
    private synchronized void copyLocal() {
        String folder = new File(getResourceDir()).getName() + "/";
        File version = new File(getResourceDir(), getVersionFileName());
        if (!new File(getResourceDir(), getConfigFileName()).exists()
                && copyAsset(folder + getConfigFileName(), getConfigFileName())) {
            copyAsset(folder + getVersionFileName(), getVersionFileName());
        }
        if (getVersionCode().isEmpty() && version.exists()) {
            String[] v = readVersion(readText(version));
            if (v != null) {
                setVersionCode(v[0]);
            }
        }
    }

    /**
     * Fetches version.xml from the server; when its code differs from the stored one (or the
     * local config is missing), fetches config.xml, stores both and reloads the lists.
     */
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = AppConfig.getInstance().getConfig().getBaseUrl() + "/"
                        + new File(getResourceDir()).getName() + "/";
                String versionXml = HttpClient.fetchString(url + getVersionFileName());
                String[] version = readVersion(versionXml);
                if (version != null && store(url, versionXml, version)) {
                    refreshResources();
                }
            }
        });
    }

    /** Stores the server's config when its version is new; true when it did. */
    private synchronized boolean store(String url, String versionXml, String[] version) {
        setDownloadTime(System.currentTimeMillis());
        setIntervalTime(version[1] == null ? DEFAULT_INTERVAL : Long.parseLong(version[1]));
        if (version[0].equals(getVersionCode()) && new File(getResourceDir(), getConfigFileName()).exists()) {
            return false;
        }
        String configXml = HttpClient.fetchString(url + getConfigFileName());
        if (configXml != null && write(getConfigFileName(), configXml) && write(getVersionFileName(), versionXml)) {
            setVersionCode(version[0]);
            return true;
        }
        return false;
    }

    /** {code, interval or null} of a version.xml, or null when it is not one. */
    private static String[] readVersion(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "version".equals(parser.getName())
                        && parser.getAttributeValue(null, "code") != null) {
                    return new String[]{parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "interval")};
                }
            }
        } catch (Exception e) {
            Logger.error("ResourceConfig", e);
        }
        return null;
    }

    private boolean write(String name, String text) {
        File tmp = new File(getResourceDir(), name + ".tmp");
        FileOutputStream out = null;
        try {
            tmp.getParentFile().mkdirs();
            out = new FileOutputStream(tmp);
            out.write(text.getBytes("UTF-8"));
            out.close();
            return tmp.renameTo(new File(getResourceDir(), name));
        } catch (IOException e) {
            Logger.error("ResourceConfig", e);
            StreamUtils.closeQuietly(out);
            return false;
        }
    }

    private boolean copyAsset(String asset, String name) {
        AssetManager assets = ActivityStack.getInstance().getContext().getAssets();
        InputStream in = null;
        try {
            in = assets.open(asset);
            String text = StreamUtils.readString(in, "UTF-8");
            return text != null && write(name, text);
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /** The file's text, or null when it cannot be read. */
    static String readText(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return StreamUtils.readString(in, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
