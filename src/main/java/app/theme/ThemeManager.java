/*
 * Provides the theme catalogue: category names, their drawable and string resources, six fixed
 * ThemeItem lists, and searches over the number and pattern resources that ResourceDownloader
 * loads. Category names come from ImageRepository items when there are any, otherwise from a
 * built-in list. They are loaded in the constructor and again whenever loadThemeNames is called.
 * Each fixed list is rebuilt lazily and narrowed with filterItems when a search term is given. The
 * downloaded lists are narrowed with searchResources, which keeps one cache per resource type.
 * Every getter returns a shared list held by the single instance rather than a copy.
 */
package app.theme;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import image.ImageRepository;
import util.CollectionUtils;

import locker.app.safe.applocker.R;
import entity.ColorItem;
import model.ImageItem;
import entity.ThemeItem;

public class ThemeManager extends BaseResourceManager {

    /**
     * Filled by loadThemeNames and handed out directly by getThemeNames, so a reload changes the
     * list that callers already hold.
     */
    private final List<String> themeNames = new ArrayList<>();
    /**
     * Handed to searchResources only for number resources; pattern searches use their own map.
     */
    private final Map<String, List<ColorItem>> resourceSearchCache = new HashMap<>();
    private final Map<String, List<ColorItem>> patternSearchCache = new HashMap<>();

    private static volatile ThemeManager instance;

    /**
     * Each fixed set holds 15 ThemeItems and is reused across calls; its getter clears and refills
     * the same list rather than allocating a new one.
     */
    private final List<ThemeItem> numberSetB = new ArrayList<>();
    private final List<ThemeItem> numberSetD = new ArrayList<>();
    private final List<ThemeItem> numberSetA = new ArrayList<>();
    private final List<ThemeItem> numberSetC = new ArrayList<>();
    private final List<ThemeItem> patternSetA = new ArrayList<>();
    private final List<ThemeItem> patternSetB = new ArrayList<>();

    private ThemeManager() {
        // The constructor runs only on the first getInstance call, so names reflect
        // ImageRepository at that moment; picking up later repository items needs an explicit
        // loadThemeNames call.
        loadThemeNames();
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Names are matched case-sensitively, except the holiday names, which isHolidayTheme compares
     * ignoring case. For example, "Lovely" gives the lovely drawable, while "lovely" and null both
     * fall through to the color drawable, and "halloween" gives the holiday drawable. "None" has
     * no entry here, so it also gets the color drawable.
     */
    public int getThemeImageResource(String name) {
        if ("Lovely".equals(name)) {
            return R.drawable.image_resource_lovely;
        } else if ("Gradient".equals(name)) {
            return R.drawable.image_resource_gradient;
        } else if ("Light".equals(name)) {
            return R.drawable.image_resource_light;
        } else if ("Minimalism".equals(name)) {
            return R.drawable.image_resource_minimalisam;
        } else if ("Nature".equals(name)) {
            return R.drawable.image_resource_nature;
        } else if (isHolidayTheme(name)) {
            return R.drawable.image_resource_holiday;
        } else {
            return R.drawable.image_resource_color;
        }
    }

    /**
     * Returns the value of the first ImageRepository item whose name equals value ignoring case,
     * or "" when the repository is empty or nothing matches. value must not be null, because
     * equalsIgnoreCase is called on it.
     */
    public String findThemeValue(String value) {
        if (CollectionUtils.size(ImageRepository.getInstance().getItems()) > 0) {
            for (ImageItem imageItem : ImageRepository.getInstance().getItems()) {
                if (value.equalsIgnoreCase(imageItem.getName())) {
                    return imageItem.getValue();
                }
            }
        }
        return "";
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one means no search.
     */
    public List<ThemeItem> getNumberSetA(String searchTerm) {
        boolean isSearching = !TextUtils.isEmpty(searchTerm);
        // A search always starts from all 15 entries, since an earlier search may have narrowed
        // the list. Without a term, the list is built only when it is empty and is otherwise
        // returned as it stands.
        if (isSearching || CollectionUtils.size(numberSetA) == 0) {
            numberSetA.clear();
            // Insertion order is the order returned and is not numeric. This set covers the
            // third-argument codes 0001 to 0008 and 0017 to 0023, all under first argument 0001.
            numberSetA.add(new ThemeItem("0001", "number", "0001"));
            numberSetA.add(new ThemeItem("0001", "number", "0002"));
            numberSetA.add(new ThemeItem("0001", "number", "0003"));
            numberSetA.add(new ThemeItem("0001", "number", "0019"));
            numberSetA.add(new ThemeItem("0001", "number", "0004"));
            numberSetA.add(new ThemeItem("0001", "number", "0005"));
            numberSetA.add(new ThemeItem("0001", "number", "0021"));
            numberSetA.add(new ThemeItem("0001", "number", "0007"));
            numberSetA.add(new ThemeItem("0001", "number", "0008"));
            numberSetA.add(new ThemeItem("0001", "number", "0017"));
            numberSetA.add(new ThemeItem("0001", "number", "0020"));
            numberSetA.add(new ThemeItem("0001", "number", "0022"));
            numberSetA.add(new ThemeItem("0001", "number", "0018"));
            numberSetA.add(new ThemeItem("0001", "number", "0023"));
            numberSetA.add(new ThemeItem("0001", "number", "0006"));
        }
        if (isSearching) {
            // The return value of filterItems is ignored, so the result is whatever numberSetA
            // holds afterwards.
            filterItems(numberSetA, searchTerm);
        }
        return numberSetA;
    }

    /**
     * Built like getNumberSetA, with the same fifteen third-argument codes in a different order,
     * but under first argument 0002.
     */
    public List<ThemeItem> getNumberSetB(String searchTerm) {
        boolean isSearching = !TextUtils.isEmpty(searchTerm);
        if (isSearching || CollectionUtils.size(numberSetB) == 0) {
            numberSetB.clear();
            numberSetB.add(new ThemeItem("0002", "number", "0001"));
            numberSetB.add(new ThemeItem("0002", "number", "0002"));
            numberSetB.add(new ThemeItem("0002", "number", "0003"));
            numberSetB.add(new ThemeItem("0002", "number", "0021"));
            numberSetB.add(new ThemeItem("0002", "number", "0004"));
            numberSetB.add(new ThemeItem("0002", "number", "0005"));
            numberSetB.add(new ThemeItem("0002", "number", "0006"));
            numberSetB.add(new ThemeItem("0002", "number", "0017"));
            numberSetB.add(new ThemeItem("0002", "number", "0018"));
            numberSetB.add(new ThemeItem("0002", "number", "0020"));
            numberSetB.add(new ThemeItem("0002", "number", "0007"));
            numberSetB.add(new ThemeItem("0002", "number", "0008"));
            numberSetB.add(new ThemeItem("0002", "number", "0022"));
            numberSetB.add(new ThemeItem("0002", "number", "0023"));
            numberSetB.add(new ThemeItem("0002", "number", "0019"));
        }
        if (isSearching) {
            filterItems(numberSetB, searchTerm);
        }
        return numberSetB;
    }

    /**
     * Built like getNumberSetA under first argument 0001, but holding the remaining codes 0009 to
     * 0016 and 0024 to 0030, so sets A and C together cover 0001 to 0030 once each.
     */
    public List<ThemeItem> getNumberSetC(String searchTerm) {
        boolean isSearching = !TextUtils.isEmpty(searchTerm);
        if (isSearching || CollectionUtils.size(numberSetC) == 0) {
            numberSetC.clear();
            numberSetC.add(new ThemeItem("0001", "number", "0009"));
            numberSetC.add(new ThemeItem("0001", "number", "0010"));
            numberSetC.add(new ThemeItem("0001", "number", "0011"));
            numberSetC.add(new ThemeItem("0001", "number", "0013"));
            numberSetC.add(new ThemeItem("0001", "number", "0014"));
            numberSetC.add(new ThemeItem("0001", "number", "0016"));
            numberSetC.add(new ThemeItem("0001", "number", "0026"));
            numberSetC.add(new ThemeItem("0001", "number", "0024"));
            numberSetC.add(new ThemeItem("0001", "number", "0027"));
            numberSetC.add(new ThemeItem("0001", "number", "0015"));
            numberSetC.add(new ThemeItem("0001", "number", "0029"));
            numberSetC.add(new ThemeItem("0001", "number", "0012"));
            numberSetC.add(new ThemeItem("0001", "number", "0030"));
            numberSetC.add(new ThemeItem("0001", "number", "0025"));
            numberSetC.add(new ThemeItem("0001", "number", "0028"));
        }
        if (isSearching) {
            filterItems(numberSetC, searchTerm);
        }
        return numberSetC;
    }

    /**
     * Counterpart of getNumberSetC under first argument 0002, holding the same codes 0009 to 0016
     * and 0024 to 0030 in its own order.
     */
    public List<ThemeItem> getNumberSetD(String searchTerm) {
        boolean isSearching = !TextUtils.isEmpty(searchTerm);
        if (isSearching || CollectionUtils.size(numberSetD) == 0) {
            numberSetD.clear();
            numberSetD.add(new ThemeItem("0002", "number", "0009"));
            numberSetD.add(new ThemeItem("0002", "number", "0010"));
            numberSetD.add(new ThemeItem("0002", "number", "0011"));
            numberSetD.add(new ThemeItem("0002", "number", "0014"));
            numberSetD.add(new ThemeItem("0002", "number", "0025"));
            numberSetD.add(new ThemeItem("0002", "number", "0015"));
            numberSetD.add(new ThemeItem("0002", "number", "0016"));
            numberSetD.add(new ThemeItem("0002", "number", "0024"));
            numberSetD.add(new ThemeItem("0002", "number", "0026"));
            numberSetD.add(new ThemeItem("0002", "number", "0013"));
            numberSetD.add(new ThemeItem("0002", "number", "0028"));
            numberSetD.add(new ThemeItem("0002", "number", "0012"));
            numberSetD.add(new ThemeItem("0002", "number", "0030"));
            numberSetD.add(new ThemeItem("0002", "number", "0027"));
            numberSetD.add(new ThemeItem("0002", "number", "0029"));
        }
        if (isSearching) {
            filterItems(numberSetD, searchTerm);
        }
        return numberSetD;
    }

    /**
     * With null or empty path segments, the search term is ignored and the downloader's live
     * number list is returned unfiltered; that list stays empty until ResourceDownloader has
     * loaded it.
     */
    public List<ColorItem> getSearchedNumberResources(String[] pathSegments, String searchTerm) {
        List<ColorItem> resources = ResourceDownloader.getInstance().getNumberResources();
        if (pathSegments == null || pathSegments.length == 0) {
            return resources;
        }
        return searchResources(resources, resourceSearchCache, pathSegments, searchTerm);
    }

    /**
     * Pattern counterpart of the number sets, under first argument 0002: this set holds codes 0001
     * to 0008 and 0017 to 0023 in ascending order, and getPatternSetB holds the rest.
     */
    public List<ThemeItem> getPatternSetA(String searchTerm) {
        boolean isSearching = !TextUtils.isEmpty(searchTerm);
        if (isSearching || CollectionUtils.size(patternSetA) == 0) {
            patternSetA.clear();
            patternSetA.add(new ThemeItem("0002", "pattern", "0001"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0002"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0003"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0004"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0005"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0006"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0007"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0008"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0017"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0018"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0019"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0020"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0021"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0022"));
            patternSetA.add(new ThemeItem("0002", "pattern", "0023"));
        }
        if (isSearching) {
            filterItems(patternSetA, searchTerm);
        }
        return patternSetA;
    }

    /**
     * Holds codes 0009 to 0016 and 0024 to 0030 in ascending order, so the two pattern sets
     * together cover 0001 to 0030 once each.
     */
    public List<ThemeItem> getPatternSetB(String searchTerm) {
        boolean isSearching = !TextUtils.isEmpty(searchTerm);
        if (isSearching || CollectionUtils.size(patternSetB) == 0) {
            patternSetB.clear();
            patternSetB.add(new ThemeItem("0002", "pattern", "0009"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0010"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0011"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0012"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0013"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0014"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0015"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0016"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0024"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0025"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0026"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0027"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0028"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0029"));
            patternSetB.add(new ThemeItem("0002", "pattern", "0030"));
        }
        if (isSearching) {
            filterItems(patternSetB, searchTerm);
        }
        return patternSetB;
    }

    /**
     * Mirrors getSearchedNumberResources for pattern resources. It uses patternSearchCache because the
     * source list differs from the number list.
     */
    public List<ColorItem> getSearchedPatternResources(String[] pathSegments, String searchTerm) {
        // Same early return as the number search: with no segments, the unfiltered live pattern
        // list is returned.
        List<ColorItem> resources = ResourceDownloader.getInstance().getPatternResources();
        if (pathSegments == null || pathSegments.length == 0) {
            return resources;
        }
        return searchResources(resources, patternSearchCache, pathSegments, searchTerm);
    }

    /**
     * Follows the same matching rules as getThemeImageResource, with one extra case: "None" has
     * its own string entry here, though it gets the color drawable there. Unmatched names and null
     * return the color string.
     */
    public int getThemeStringResource(String name) {
        if ("None".equals(name)) {
            return R.string.news;
        } else if ("Lovely".equals(name)) {
            return R.string.lovely;
        } else if ("Gradient".equals(name)) {
            return R.string.gradient;
        } else if ("Light".equals(name)) {
            return R.string.light;
        } else if ("Minimalism".equals(name)) {
            return R.string.minimalism;
        } else if ("Nature".equals(name)) {
            return R.string.nature;
        } else if (isHolidayTheme(name)) {
            return R.string.skin_holiday;
        } else {
            return R.string.color;
        }
    }

    public List<String> getThemeNames() {
        return themeNames;
    }

    /**
     * A null name returns false, because each literal is the receiver of equalsIgnoreCase.
     */
    public boolean isHolidayTheme(String name) {
        return "Holiday".equalsIgnoreCase(name) || "Halloween".equalsIgnoreCase(name) || "Valentine".equalsIgnoreCase(name);
    }

    /**
     * Clears the list first, so repeated calls replace the names rather than append to them. Names
     * are copied in repository order, and a name that appears twice in the repository appears
     * twice here.
     */
    public void loadThemeNames() {
        themeNames.clear();
        if (CollectionUtils.size(ImageRepository.getInstance().getItems()) > 0) {
            for (ImageItem imageItem : ImageRepository.getInstance().getItems()) {
                themeNames.add(imageItem.getName());
            }
        } else {
            // Built-in categories used when no remote list is available
            themeNames.add("Color");
            // "Color" matches no branch in the drawable and string lookups, so it takes their
            // default; "Holiday" reaches its entries through isHolidayTheme.
            themeNames.add("Nature");
            themeNames.add("Holiday");
            themeNames.add("Lovely");
            themeNames.add("Gradient");
            themeNames.add("Light");
            themeNames.add("Minimalism");
        }
    }

}
