/*
 * Keeps one shared instance that puts its resources in a color directory next to the app's files
 * directory, and refreshes them by starting the download repository's refresh.
 */
package color;

import app.theme.ResourceConfigBase;
import download.DownloadRepository;
import util.ActivityStack;

/** The downloadable-wallpaper catalogue's files, in filesDir/../color/ (see ResourceConfigBase). */
public class ColorConfigManager extends ResourceConfigBase {

    private static final ColorConfigManager instance = new ColorConfigManager();

    public static ColorConfigManager getInstance() {
        return instance;
    }

    @Override
    public String getResourceDir() {
        // The path is rebuilt on each call from the context ActivityStack returns, and it always
        // ends with a slash.
        return ActivityStack.getInstance().getContext().getFilesDir().getParent() + "/color/";
    }

    @Override
    public void refreshResources() {
        DownloadRepository.getInstance().startRefresh();
    }
}
