/*
 * Supplies BaseConfigLoader with a SerializableThemeResource as the config object and config.xml
 * as the file to read.
 */
package app.theme;

import entity.ColorItem;
import entity.SerializableThemeResource;

public class ResourceConfigLoader extends BaseConfigLoader {

    @Override
    public ColorItem createConfig() {
        return new SerializableThemeResource();
    }

    @Override
    public String getConfigFileName() {
        return "config.xml";
    }

}
