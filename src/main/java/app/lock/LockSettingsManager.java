/*
 * Builds the lockable-app lists off the main flow and hands the result to listeners. load clears
 * the stale flag and queries launcher activities on ThreadPool. Then, through DelayExecutor, it
 * swaps the whole map in and tells each listener whether the package list under code 0 changed.
 * Readers see the map last swapped in, or empty lists before the first load. markActionStarted and
 * onPageChanged work as a pair: leaving marks the data stale, and the next page shown reloads it.
 */
package app.lock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.applock.AppLockPreferences;
import entity.AppInfo2;
import thread.ThreadPool;
import util.ActivityStack;
import util.DelayExecutor;

/**
 * The launchable apps that can be locked, loaded in the background and grouped by the home tabs'
 * type codes: 1 system, 2 recommended, 3 social, 4 player, 5 payment, 7 games (0 is all apps).
 * Listeners hear when the lists are (re)loaded and when lock settings change.
 */
public class LockSettingsManager {
    private static volatile LockSettingsManager instance;
    /**
     * Keywords that matches() compares against whole dot-separated parts of a package name, so
     * "line" matches "x.line.y" but not "x.online.y".
     */
    private static final String[] SOCIAL = {"whatsapp", "facebook", "instagram", "telegram", "messenger", "wechat", "snapchat", "twitter", "viber", "line", "tiktok", "musically", "discord", "skype", "kakao", "imo"};
    private static final String[] PAYMENT = {"pay", "wallet", "bank", "finance", "money", "alipay"};
    /**
     * A match here adds no category code of its own; it only puts the app into the recommended
     * list, code 2.
     */
    private static final String[] PRIVATE = {"gallery", "photos", "mms", "messaging", "contacts", "dialer", "email", "android.gm", "files", "documents", "notes", "vending"};
    private final List<SettingsListener> listeners = new ArrayList<>();
    /** Code 0 all apps, 1 system apps, the others as in the class comment. */
    private Map<Integer, List<AppInfo2>> appsByType = new HashMap<>();
    /**
     * True before the first load and again after markActionStarted; onPageChanged reloads only
     * while it is true.
     */
    private boolean stale = true;

    public interface SettingsListener {
        /** Lock state or lock options changed: rows must be redrawn. */
        void onLockSettingsChanged();

        /** The app lists were (re)loaded with a different set of apps. */
        void onLockDataChanged();

        /** A reload found the same apps as before. */
        void onLockDataSynced();
    }

    public static LockSettingsManager getInstance() {
        if (instance == null) {
            synchronized (LockSettingsManager.class) {
                if (instance == null) {
                    instance = new LockSettingsManager();
                }
            }
        }
        return instance;
    }

    public void addListener(SettingsListener listener) {
        // A duplicate add is ignored, so a listener still gets one callback per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    /** Reloads the installed apps on a background thread; listeners hear the result on the main thread. */
    public void load() {
        // Cleared before the query starts, so an onPageChanged during a running load starts no
        // second one. A markActionStarted in the meantime sets it again.
        stale = false;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread and builds a fresh map that readers cannot see yet.
                final Map<Integer, List<AppInfo2>> lists = queryApps();
                DelayExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares the package order under code 0 before the swap. Both lists are
                        // name-sorted, so an install, a removal or a rename that moves an app
                        // counts as changed. Before the first load getAllApps is empty, so any app
                        // found counts as changed.
                        boolean changed = !packagesOf(lists.get(0)).equals(packagesOf(getAllApps()));
                        // The map is replaced whole rather than edited, so readers get either the
                        // old lists or the new ones.
                        appsByType = lists;
                        // Iterates over a copy, so a listener may add or remove listeners inside
                        // its callback.
                        for (SettingsListener listener : new ArrayList<>(listeners)) {
                            if (changed) {
                                listener.onLockDataChanged();
                            } else {
                                listener.onLockDataSynced();
                            }
                        }
                    }
                });
            }
        });
    }

    /** The launchable apps sorted by name under code 0, and each app again under its codes. */
    private Map<Integer, List<AppInfo2>> queryApps() {
        Context context = ActivityStack.getInstance().getContext();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new HashSet<>();
        // Seeding the set with the app's own package keeps it out of the lists. The same set drops
        // further launcher entries of a package, keeping the first.
        seen.add(context.getPackageName());
        List<AppInfo2> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (seen.add(packageName)) {
                apps.add(new AppInfo2(info.loadLabel(pm).toString(), packageName, info.loadIcon(pm)));
            }
        }
        // Collator sorts by the default locale's rules rather than by raw char values.
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<AppInfo2>() {
            @Override
            public int compare(AppInfo2 a, AppInfo2 b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        Map<Integer, List<AppInfo2>> lists = new HashMap<>();
        lists.put(0, apps);
        // Each app is in code 0 once but can also sit under 1, its typeOf code and 2, so a
        // preinstalled social app appears under 1, 3 and 2.
        for (AppInfo2 app : apps) {
            ApplicationInfo info;
            try {
                info = pm.getApplicationInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // An app that disappears between the two queries stays in the all-apps list but
                // gets no other code.
                continue;
            }
            if ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                addTo(lists, 1, app);
            }
            int type = typeOf(info);
            if (type != 0) {
                addTo(lists, type, app);
            }
            // Recommended (2) gathers social and payment apps, plus any app whose package has a
            // PRIVATE keyword as a whole part, such as "gallery".
            if (type == 3 || type == 5 || matches(app.getPackageName(), PRIVATE)) {
                addTo(lists, 2, app);
            }
        }
        return lists;
    }

    /**
     * Keeps list order, which the comparison in load depends on.
     */
    private static List<String> packagesOf(List<AppInfo2> apps) {
        List<String> packages = new ArrayList<>();
        for (AppInfo2 app : apps) {
            packages.add(app.getPackageName());
        }
        return packages;
    }

    private static void addTo(Map<Integer, List<AppInfo2>> map, int type, AppInfo2 app) {
        List<AppInfo2> list = map.get(type);
        if (list == null) {
            list = new ArrayList<>();
            map.put(type, list);
        }
        list.add(app);
    }

    /** The category code of an app: 7 game, 3 social, 4 audio/video player, 5 payment, else 0. */
    private static int typeOf(ApplicationInfo info) {
        // Before Android O there is no category field, so only the game flag and the keyword lists
        // decide the code.
        int category = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? info.category : ApplicationInfo.CATEGORY_UNDEFINED;
        String packageName = info.packageName;
        // The checks run in a fixed order and the first hit wins. A game that also matches a
        // social keyword gets 7, and a social-category app with "pay" in its package gets 3.
        if (category == ApplicationInfo.CATEGORY_GAME || (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0) {
            return 7;
        }
        if (category == ApplicationInfo.CATEGORY_SOCIAL || matches(packageName, SOCIAL)) {
            return 3;
        }
        if (category == ApplicationInfo.CATEGORY_AUDIO || category == ApplicationInfo.CATEGORY_VIDEO) {
            return 4;
        }
        return matches(packageName, PAYMENT) ? 5 : 0;
    }

    private static boolean matches(String packageName, String[] keywords) {
        String lower = packageName.toLowerCase(Locale.ROOT);
        for (String keyword : keywords) {
            // Padding both sides with dots matches the keyword as a whole part anywhere.
            // ".a.wallet.b." contains ".wallet.", but "a.wallets" does not match. A keyword with a
            // dot inside, like "android.gm", must match consecutive parts.
            if (("." + lower + ".").contains("." + keyword + ".")) {
                return true;
            }
        }
        return false;
    }

    public List<AppInfo2> getAllApps() {
        return getAppsByType(0);
    }

    public List<AppInfo2> getSystemApps() {
        return getAppsByType(1);
    }

    public List<AppInfo2> getAppsByType(int type) {
        List<AppInfo2> apps = appsByType.get(type);
        // A missing code gives a new empty list on each call. A present code returns the stored
        // list itself, not a copy.
        return apps == null ? new ArrayList<AppInfo2>() : apps;
    }

    /** The apps whose name contains query, ignoring case; all apps for an empty query. */
    public List<AppInfo2> searchApps(String query) {
        // An empty or blank query becomes "", which every name contains, so all apps come back. A
        // null query throws at trim.
        String needle = query.trim().toLowerCase(Locale.getDefault());
        List<AppInfo2> result = new ArrayList<>();
        for (AppInfo2 app : getAllApps()) {
            if (app.getName().toLowerCase(Locale.getDefault()).contains(needle)) {
                result.add(app);
            }
        }
        return result;
    }

    /** Tells the listeners that lock state or lock options changed. */
    public void notifyChanged() {
        // Iterates over a copy, so a listener may unregister itself while being notified.
        for (SettingsListener listener : new ArrayList<>(listeners)) {
            listener.onLockSettingsChanged();
        }
    }

    /** The user leaves the list for another screen; apps may be installed meanwhile. */
    public void markActionStarted() {
        stale = true;
    }

    /** A tab page is shown: the lists are reloaded if the user has been away since the last load. */
    public void onPageChanged() {
        if (stale) {
            load();
        }
    }

    /** Turns fingerprint unlock on or off (the "save_fingerprint_model" setting). */
    public void setFingerprintEnabled(boolean enabled) {
        AppLockPreferences.getInstance().putBoolean("save_fingerprint_model", enabled);
    }
}
