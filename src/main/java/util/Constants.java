/*
 * Holds the media-type and view-mode constants and the static settings the gallery screens share.
 * The Settings-backed fields are read once, when the class is first loaded. After that a changed
 * setting reaches them only when code assigns the field again. Example: a tip closed three times
 * gives 3 < 3, which is false, so showSecurityTip starts false.
 */
package util;

/**
 * Values the gallery screens read often. The mutable ones start from util.Settings and are kept in
 * step by its setters.
 */
public class Constants {

    /** Query all media: images and videos. */
    public static final int MEDIA_TYPE_ALL = 0;
    /** Query images only (MediaStore's MEDIA_TYPE_IMAGE). */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /** Query videos only (MediaStore's MEDIA_TYPE_VIDEO). */
    public static final int MEDIA_TYPE_VIDEO = 3;

    /** The media type a query asks for when nothing narrower is wanted. */
    public static final int DEFAULT_QUERY_TYPE = MEDIA_TYPE_ALL;

    /**
     * The grid view modes; only their values, 0 and 1, are fixed here.
     */
    public static final int VIEW_MODE_SMALL = 0;
    public static final int VIEW_MODE_LARGE = 1;

    /** A security tip closed this many times is not shown again. */
    public static final int SECURITY_TIP_MAX_CLOSES = 3;

    /** The media type the picking screens list. */
    public static int mediaType = DEFAULT_QUERY_TYPE;

    /** Lists run oldest first, so a grid starts scrolled to its last (newest) item. */
    public static boolean reverseOrder = false;

    /** A preview opened without a position starts at the last item. */
    public static boolean previewFromLast = false;

    /** Days a file stays in the trash; -1 keeps it until deleted. */
    public static int trashKeepDays = Settings.getInstance().getTrashKeepDays();

    /** Columns of the image grids. */
    public static int columnCount = Settings.getInstance().getColumnCount();

    /** Whether the vault shows its security tip this session. */
    public static boolean showSecurityTip =
            Settings.getInstance().getSecurityTipCloseCount() < SECURITY_TIP_MAX_CLOSES;
}
