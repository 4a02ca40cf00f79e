package app.theme;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConfig;
import entity.ColorItem;
import util.Logger;

/**
 * Reads a catalogue's config.xml: one {@code <item id name type category path thumb vip source/>}
 * per style. type holds "number" and/or "pattern"; path and thumb are relative to the server's
 * asset root unless they are full urls.
 */
public abstract class BaseConfigLoader {

    /** A new, empty item to fill from one entry. */
    public abstract ColorItem createConfig();

    public abstract String getConfigFileName();

    /**
     * Replaces the contents of the three lists with the entries of dir/getConfigFileName(): all of
     * them, the number styles and the pattern styles. A missing or broken file empties them.
     */
    public void loadResources(String dir, List<ColorItem> all, List<ColorItem> number, List<ColorItem> pattern) {
        List<ColorItem> items = new ArrayList<>();
        List<ColorItem> numbers = new ArrayList<>();
        List<ColorItem> patterns = new ArrayList<>();
        String root = AppConfig.getInstance().getConfig().getAssetRoot();
        for (Map<String, String> entry : readItems(new File(dir, getConfigFileName()))) {
            ColorItem item = createConfig();
            String type = value(entry, "type", "number");
            item.setId(entry.get("id"));
            item.setName(value(entry, "name", entry.get("id")));
            item.setType(type);
            item.setCategory(entry.get("category"));
            item.setPath(url(root, entry.get("path")));
            item.setThumbnailPath(url(root, value(entry, "thumb", entry.get("path"))));
            item.setVip(Boolean.parseBoolean(entry.get("vip")));
            item.setSource(value(entry, "source", "download"));
            items.add(item);
            if (type.contains("number")) {
                numbers.add(item);
            }
            if (type.contains("pattern")) {
                patterns.add(item);
            }
        }
        replace(all, items);
        replace(number, numbers);
        replace(pattern, patterns);
    }

    /** The attributes of every {@code <item>} element of the file; empty when it is unreadable. */
    public static List<Map<String, String>> readItems(File file) {
        List<Map<String, String>> items = new ArrayList<>();
        String xml = ResourceConfigBase.readText(file);
        if (xml == null) {
            return items;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    Map<String, String> attributes = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    items.add(attributes);
                }
            }
        } catch (Exception e) {
            Logger.error("BaseConfigLoader", e);
            items.clear();
        }
        return items;
    }

    private static String value(Map<String, String> entry, String name, String def) {
        String value = entry.get(name);
        return TextUtils.isEmpty(value) ? def : value;
    }

    private static String url(String root, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.contains("://") ? path : root + path;
    }

    private static void replace(List<ColorItem> target, List<ColorItem> items) {
        synchronized (target) {
            target.clear();
            target.addAll(items);
        }
    }
}
