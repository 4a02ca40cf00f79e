/*
 * Singleton that tells ResourceConfigBase where the theme-category files live; a refresh is handed
 * off to ImageRepository's background reload.
 */
package image;

import app.theme.ResourceConfigBase;
import util.ActivityStack;

/** The theme-category catalogue's files, in filesDir/../image/ (see ResourceConfigBase). */
public class ImageConfigManager extends ResourceConfigBase {

    private static final ImageConfigManager instance = new ImageConfigManager();

    public static ImageConfigManager getInstance() {
        return instance;
    }

    @Override
    public String getResourceDir() {
        // The parent of filesDir is the app's data folder, so the files sit beside files/ rather
        // than inside it.
        return ActivityStack.getInstance().getContext().getFilesDir().getParent() + "/image/";
    }

    @Override
    public void refreshResources() {
        ImageRepository.getInstance().startRefresh();
    }
}
