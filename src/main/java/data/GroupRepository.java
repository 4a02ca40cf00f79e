/*
 * Caches the vault's album list in a static field, which refresh replaces as a whole from
 * ImageManager. It also generates album names that do not clash: defaultGroupName keeps adding a
 * number until nameExists, which checks the given list and the default album's name, finds no
 * match.
 */
package data;

import android.content.Context;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import locker.app.safe.applocker.R;
import util.ActivityStack;

/**
 * The vault's albums as last loaded (the default album first when it holds files), for the album
 * pickers; ImageManager refreshes them after every change. Also names new albums and checks
 * names against the existing ones.
 */
public class GroupRepository {

    /** The vault's albums; replaced as a whole, never null. */
    public static volatile List<GroupEntity> groups = new ArrayList<>();

    /** Reloads groups from the private store (off the main thread). */
    public static void refresh() {
        // A single volatile write, so readers see either the old list or the new one, never a
        // half-built one.
        groups = ImageManager.getInstance().getGroups();
    }

    /** "New album", or "New album 2", 3… when that name is taken in groups. */
    public static String defaultGroupName(Context context, List<GroupEntity> groups) {
        String base = context.getString(R.string.gallery_data_new_album);
        if (!nameExists(base, groups)) {
            return base;
        }
        // With base and "base 2" taken, the loop returns "base 3". It ends because the list is
        // finite.
        for (int i = 2; ; i++) {
            String name = base + " " + i;
            if (!nameExists(name, groups)) {
                return name;
            }
        }
    }

    /**
     * Whether name (trimmed, any case) is the name of one of groups or of the vault's default
     * album.
     */
    public static boolean nameExists(String name, List<GroupEntity> groups) {
        if (name == null) {
            return false;
        }
        // Both sides are trimmed and compared ignoring case, so " Trip " matches "trip".
        String wanted = name.trim();
        if (groups != null) {
            for (GroupEntity group : groups) {
                if (group != null && group.getBucketName() != null && group.getBucketName().trim().equalsIgnoreCase(wanted)) {
                    return true;
                }
            }
        }
        // With no context from ActivityStack, the default album's name is not checked and only
        // groups count.
        Context context = ActivityStack.getInstance().getContext();
        return context != null && context.getString(R.string.privacy_album_name).equalsIgnoreCase(wanted);
    }
}
