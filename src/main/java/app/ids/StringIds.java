/*
 * Collects the string ids of the gallery screens into one class that cannot be instantiated,
 * grouped by the screen or dialog that shows them. Each field holds the same int as its R.string
 * entry, so changing a text means editing the resource, not these fields. Field names mix camel
 * case and snake case, which only affects how callers spell them.
 */
package app.ids;

import locker.app.safe.applocker.R;

/**
 * Strings of the gallery screens. Each field equals an R.string id, so it stays a compile-time
 * constant; camel-case field names point at the snake-case resource of the same words.
 */
public final class StringIds {

    // Album picking and naming (BaseActivity, AlbumNameInputListener, AddPrivacyActivity).

    public static final int addToAlbum = R.string.add_to_album;

    public static final int albumNameExists = R.string.album_name_exists;

    public static final int albumNameHint = R.string.album_name_hint;

    public static final int privacyAlbumName = R.string.privacy_album_name;

    /**
     * selectedCount and selected_count_format, listed under the trash strings, are two separate
     * resources despite their similar names.
     */
    public static final int selectedCount = R.string.selected_count;

    public static final int noSelection = R.string.no_selection;

    public static final int tabImages = R.string.tab_images;

    public static final int tabAlbums = R.string.tab_albums;

    // Permission rationales (BaseActivity, BaseGalleryActivity).

    public static final int storageRationale = R.string.storage_rationale;

    /**
     * A separate resource from storageRationale, so the two storage texts can be worded
     * independently.
     */
    public static final int storageRequestRationale = R.string.storage_request_rationale;

    public static final int cameraRationale = R.string.camera_rationale;

    // Photo preview screens and their menus.

    public static final int load_failed = R.string.load_failed;

    public static final int not_supported = R.string.not_supported;

    /**
     * The general rotate label and its three direction variants below are separate resources, so
     * each keeps its own wording.
     */
    public static final int rotate = R.string.rotate;

    public static final int rotate_left = R.string.rotate_left;

    public static final int rotate_right = R.string.rotate_right;

    public static final int rotate_180 = R.string.rotate_180;

    public static final int set_as = R.string.set_as;

    public static final int crop = R.string.crop;

    public static final int rename = R.string.rename;

    public static final int details = R.string.details;

    // Trash screens.

    public static final int trash = R.string.trash;

    public static final int restore = R.string.restore;

    public static final int restore_all = R.string.restore_all;

    public static final int delete = R.string.delete;

    /**
     * delete and delete_forever are distinct resources with their own texts.
     */
    public static final int delete_forever = R.string.delete_forever;

    public static final int select = R.string.select;

    public static final int settings = R.string.settings;

    public static final int selected_count_format = R.string.selected_count_format;

    public static final int no_selected_items = R.string.no_selected_items;

    public static final int no_items = R.string.no_items;

    public static final int keep_days_format = R.string.keep_days_format;

    public static final int keep_days_zero_message = R.string.keep_days_zero_message;

    // Video album screen.

    public static final int videos = R.string.videos;

    public static final int video_count_format = R.string.video_count_format;

    /**
     * Not the same resource as R.string.sort_by, which SortDialog uses as its title.
     */
    public static final int sort = R.string.sort;

    public static final int operation = R.string.operation;

    public static final int menu_header = R.string.menu_header;

    /**
     * The same resource VideoOptionDialog returns as its title through R.string.view_mode.
     */
    public static final int view_mode = R.string.view_mode;

    // ExportProgressDialog.

    public static final int success_message = R.string.success_message;

    public static final int failure_message = R.string.failure_message;

    /**
     * No instances; the class only carries constants.
     */
    private StringIds() {
    }
}
