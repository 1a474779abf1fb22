/*
 * Carries one theme between screens as a Parcel. The strings, the two NameBean texts and the
 * picture list are written in a fixed order, and the Parcel constructor reads them back in that
 * same order. The list travels through ItemInfo's own Parcelable code, while the NameBean texts go
 * through Java serialization.
 */
package com.bralazo.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A theme (collection) of the config: its texts, images, product id and pictures. Passed to
 * FeaturedContentActivity in an Intent.
 */
public class ThemeBean implements Parcelable {

    public String ThemeUuid;
    public String Background;
    public String Cover;
    public String ProductId;
    public NameBean Name;
    public NameBean Description;
    private List<ItemInfo> list;

    public ThemeBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means adding it at the same
     * place in both, or later values are read from the wrong position.
     */
    protected ThemeBean(Parcel in) {
        ThemeUuid = in.readString();
        Background = in.readString();
        Cover = in.readString();
        ProductId = in.readString();
        // NameBean implements Serializable for these two calls; a null Name or Description is
        // written and read back as null.
        Name = (NameBean) in.readSerializable();
        Description = (NameBean) in.readSerializable();
        // Builds a new ArrayList with ItemInfo.CREATOR; a null list written by writeTypedList
        // comes back as null.
        list = in.createTypedArrayList(ItemInfo.CREATOR);
    }

    public List<ItemInfo> getList() {
        return list;
    }

    public void setList(List<ItemInfo> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ThemeUuid);
        dest.writeString(Background);
        dest.writeString(Cover);
        dest.writeString(ProductId);
        dest.writeSerializable(Name);
        dest.writeSerializable(Description);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThemeBean> CREATOR = new Creator<ThemeBean>() {
        @Override
        public ThemeBean createFromParcel(Parcel in) {
            return new ThemeBean(in);
        }

        @Override
        public ThemeBean[] newArray(int size) {
            return new ThemeBean[size];
        }
    };

    /**
     * A theme text in English and simplified Chinese.
     */
    public static class NameBean implements Serializable {
        public String en;
        public String zhHans;
    }
}
