/*
 * Room entity for one row of the favorites_room table: a favorited contact, the owner it belongs
 * to, the address and action (none, call or message) to use for it, and an image URI. The DAO
 * reads rows back through the package-private no-arg constructor by assigning the public fields
 * directly, and it writes them by reading the same fields.
 */
package com.lanvino.common.controller.contacts.local.favorites;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Entity(tableName = "favorites_room")
public class FavoriteDataItem {
    /**
     * These are the values stored in the preferred_action column, and the ActionType annotation
     * restricts ints to them.
     */
    public static final int ACTION_TYPE_NONE 	= 0;
    public static final int ACTION_TYPE_CALL 	= 1;
    public static final int ACTION_TYPE_MESSAGE = 2;

    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") public int id;

    public int contactID;

    /**
     * An empty string is the default owner, and the DAO's owner queries treat empty-owner rows as
     * shared with any owner they are given.
     */
    @ColumnInfo(name = "owner") public @NonNull String mOwner = "";

    public @NonNull String name = "Unknown";

    @ColumnInfo(name = "preferred_address")  public String preferredAddress;

    @ColumnInfo(name = "preferred_action")  public @ActionType int preferredAction;

    @ColumnInfo(name = "image_uri") @Deprecated public String imageUri;

    /**
     * The DAO uses this constructor when mapping cursor rows and fills the fields one by one
     * afterwards.
     */
    FavoriteDataItem(){}

    public FavoriteDataItem(int contactID, String owner, String name,  String preferredAddress, @ActionType int preferredAction, String imageUri){
        this.contactID = contactID;
        this.mOwner = owner;
        this.name = name;
        this.preferredAddress = preferredAddress;
        this.preferredAction = preferredAction;
        this.imageUri = imageUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FavoriteDataItem)) return false;

        FavoriteDataItem that = (FavoriteDataItem) o;

        // Equality compares the row id and the four value fields below; contactID and owner do not
        // take part.
        if (id != that.id) return false;
        if (preferredAction != that.preferredAction) return false;
        if (!name.equals(that.name)) return false;
        if (preferredAddress != null ? !preferredAddress.equals(that.preferredAddress) : that.preferredAddress != null)
            return false;
        return imageUri != null ? imageUri.equals(that.imageUri) : that.imageUri == null;
    }

    @Override
    public int hashCode() {
        // The hash combines contactID and the value fields with the usual multiply-by-31 step, and
        // null strings add 0.
        int result = contactID;
        result = 31 * result + name.hashCode();
        result = 31 * result + (preferredAddress != null ? preferredAddress.hashCode() : 0);
        result = 31 * result + preferredAction;
        result = 31 * result + (imageUri != null ? imageUri.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "FavoriteDataItem{" +
                "contactID=" + contactID +
                ", mName='" + name  + '\'' +
                ", mPreferredAddress='" + preferredAddress + '\'' +
                ", mPreferredAction=" + preferredAction +
                ", mImageUri='" + imageUri + '\'' +
                '}';
    }

    /**
     * SOURCE retention drops the annotation after compiling, so it only guides static checks and
     * nothing is enforced at run time.
     */
    @IntDef({ACTION_TYPE_NONE, ACTION_TYPE_CALL, ACTION_TYPE_MESSAGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {}
}
