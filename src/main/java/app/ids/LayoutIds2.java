/*
 * Gathers the layout ids the gallery screens and dialogs inflate into one class, so callers use
 * LayoutIds2 fields instead of R.layout directly. Each field holds the same int as its R.layout
 * entry. The private constructor prevents instances.
 */
package app.ids;

import locker.app.safe.applocker.R;

/**
 * Layouts of the gallery screens and dialogs. Each field equals an R.layout id, so it stays a
 * compile-time constant; a field whose name is no valid resource name points at a lowercase file.
 */
public final class LayoutIds2 {

    /** AddPrivacyActivity: title bar, tab indicator and the two-page pager. */
    public static final int activityAddPrivacy = R.layout.activity_add_privacy;

    /** PhotoPreviewIntentActivity and PhotoPreviewTrashActivity. */
    public static final int activity_photo_preview = R.layout.activity_photo_preview;

    /** TrashActivity (and TrashActivityEx). */
    public static final int activity_trash = R.layout.activity_trash;

    /** VideoAlbumActivity. */
    public static final int activity_video_album = R.layout.activity_video_album;

    /** ExportProgressDialog's content. */
    public static final int dialog_progress = R.layout.dialog_progress;

    /** ui.BaseAlertDialog's full-screen container for custom-layout dialogs. */
    public static final int DIALOG_CONTAINER = R.layout.dialog_container;

    private LayoutIds2() {
    }
}
