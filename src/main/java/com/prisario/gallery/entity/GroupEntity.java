/*
 * Value object for an album that moves between screens as a Parcelable. equals and hashCode use
 * id, bucketId and bucketName only, so two equal groups may still differ in cover path and count.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album: a MediaStore bucket, a private album of the vault, or one of the special groups named
 * by its type/id (TYPE_PRIVACY 12 the vault, TYPE_TRASH 13 the trash, ID_PRIVACY_ALBUM 100 the
 * vault's own default album).
 */
public class GroupEntity implements Parcelable {

    public static final int TYPE_PRIVACY = 12;
    public static final int TYPE_TRASH = 13;
    public static final int ID_PRIVACY_ALBUM = 100;

    private int id;
    private int bucketId;
    private String bucketName;
    private String coverPath;
    private int count;

    public GroupEntity() {
    }

    public GroupEntity(int id, String bucketName) {
        this.id = id;
        this.bucketName = bucketName;
    }

    /**
     * The field order must match writeToParcel exactly; a new field has to go in the same position
     * in both.
     */
    protected GroupEntity(Parcel in) {
        id = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        coverPath = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeString(coverPath);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupEntity)) {
            return false;
        }
        GroupEntity g = (GroupEntity) o;
        // Two null bucket names count as equal; cover path and count are not compared.
        return id == g.id && bucketId == g.bucketId
                && (bucketName == null ? g.bucketName == null : bucketName.equals(g.bucketName));
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal groups hash alike; for example, id 1,
        // bucketId 2 and a null name give 31 * (31 + 2) = 1023.
        return 31 * (31 * id + bucketId) + (bucketName == null ? 0 : bucketName.hashCode());
    }
}
