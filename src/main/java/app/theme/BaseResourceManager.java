package app.theme;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import entity.ColorItem;
import entity.ThemeItem;

/**
 * Search helpers of the theme catalogue. The search term names the item in use, which is moved to
 * the front; nothing is dropped for it.
 */
public class BaseResourceManager {

    /** Moves the item whose key is term to the front of items. */
    protected void filterItems(List<ThemeItem> items, String term) {
        for (int i = 0; i < items.size(); i++) {
            if (term.equals(items.get(i).getKey())) {
                items.add(0, items.remove(i));
                return;
            }
        }
    }

    /**
     * The resources whose category is one of segments (ignoring case), the one named term first.
     * The answer is the list cached for these segments, refilled on every call.
     */
    protected List<ColorItem> searchResources(List<ColorItem> resources, Map<String, List<ColorItem>> cache, String[] segments, String term) {
        String key = TextUtils.join("/", segments);
        List<ColorItem> result = cache.get(key);
        if (result == null) {
            result = new ArrayList<>();
            cache.put(key, result);
        }
        result.clear();
        synchronized (resources) {
            for (ColorItem item : resources) {
                for (String segment : segments) {
                    if (segment != null && segment.equalsIgnoreCase(item.getCategory())) {
                        result.add(item);
                        break;
                    }
                }
            }
        }
        for (int i = 0; term != null && i < result.size(); i++) {
            if (term.equals(result.get(i).getName())) {
                result.add(0, result.remove(i));
                break;
            }
        }
        return result;
    }
}
