/*
 * Carries one media item's fields between screens, including through Parcels. The Parcel
 * constructor reads the fields in exactly the order and types that writeToParcel writes them, so
 * the two must change together. The type checks come from mediaType, mimeType and path, and the
 * title and description lines are built from path, pixel size and bucket name. Equality and
 * hashing use only the path, so sets and list lookups treat two entities for the same file as one
 * whatever their other fields hold.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image or video of the gallery or of the private store: its file, MediaStore id, type, size,
 * dates and album (bucket). Two entities are equal when they name the same file.
 */
public class ImageEntity implements Parcelable {

    /** MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE / _VIDEO. */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;

    private long id;
    private String path;
    private String mimeType;
    /**
     * Defaults to image, so an entity built from a path alone counts as an image until
     * setMediaType says otherwise.
     */
    private int mediaType = MEDIA_TYPE_IMAGE;
    private long size;
    private long dateTaken;
    private long dateModified;
    private long duration;
    private int width;
    private int height;
    private int bucketId;
    private String bucketName;
    private String originalPath;
    private String targetAlbumName;
    private long deleteTime;

    public ImageEntity() {
    }

    public ImageEntity(String path) {
        this.path = path;
    }

    /**
     * Reads the fields in the same order and with the same types as writeToParcel. Adding,
     * removing or reordering a field on one side without the other shifts every later value.
     */
    protected ImageEntity(Parcel in) {
        id = in.readLong();
        path = in.readString();
        mimeType = in.readString();
        mediaType = in.readInt();
        size = in.readLong();
        dateTaken = in.readLong();
        dateModified = in.readLong();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        originalPath = in.readString();
        targetAlbumName = in.readString();
        deleteTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeInt(mediaType);
        dest.writeLong(size);
        dest.writeLong(dateTaken);
        dest.writeLong(dateModified);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeString(originalPath);
        dest.writeString(targetAlbumName);
        dest.writeLong(deleteTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds entities on the receiving side through the Parcel constructor above.
     */
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Anything that is not a video counts as an image, including a media type left at 0 or any
     * other value.
     */
    public boolean isImage() {
        return mediaType != MEDIA_TYPE_VIDEO;
    }

    public boolean isVideo() {
        return mediaType == MEDIA_TYPE_VIDEO;
    }

    /**
     * True when either the MIME type is image/gif in any case or the path ends in .gif. A GIF is
     * therefore still recognised when mimeType is null.
     */
    public boolean isGif() {
        return "image/gif".equalsIgnoreCase(mimeType) || (path != null && path.toLowerCase().endsWith(".gif"));
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** When the photo or video was taken, in milliseconds (the file's date when unknown). */
    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    /** When the file last changed, in milliseconds. */
    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * This overload sets the pixel dimensions read by getWidth and getHeight. setSize(long) sets
     * the separate size field.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /** Where a hidden or trashed file came from, so that it can go back there. */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The private album a file is being hidden into. */
    public String getTargetAlbumName() {
        return targetAlbumName;
    }

    public void setTargetAlbumName(String targetAlbumName) {
        this.targetAlbumName = targetAlbumName;
    }

    /** When the file went to the trash (0 when it is not there). */
    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    /** The file name, shown as the item's title. */
    public String getTitle() {
        if (path == null) {
            return "";
        }
        // For "/a/b/c.jpg" the last slash is at index 4, so the title is "c.jpg". A path with no
        // slash is returned whole.
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** A line of details: the pixel size when known, and the album. */
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        // Unknown dimensions of 0 leave the size out. For example, 4000 and 3000 with bucket
        // Camera give "4000×3000  Camera", and neither part gives an empty string.
        if (width > 0 && height > 0) {
            sb.append(width).append('×').append(height);
        }
        if (bucketName != null) {
            // The two-space separator is added only when both parts are present.
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(bucketName);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageEntity)) {
            return false;
        }
        // Only the path is compared, so entities with different ids or dates for the same path are
        // equal, and two entities with null paths are equal too.
        String other = ((ImageEntity) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the same path gives the same hash, and a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
