package com.bralazo.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the config (an entry of pictures.json "Pictures", keyed by its uuid). Parsed by
 * Gson with the field names below; Uuid is set from the key. Timestamp is in seconds.
 */
public class ItemInfo implements Parcelable {

    public String Uuid;
    public String Art_type;
    public String Art_data;
    public String Art_cover_preview_l;
    public String Art_complete_preview_l;
    public long Timestamp;
    public boolean Transparent;
    public String Unlock_type_android;
    public int Unlock_times;

    public ItemInfo() {
    }

    protected ItemInfo(Parcel in) {
        Uuid = in.readString();
        Art_type = in.readString();
        Art_data = in.readString();
        Art_cover_preview_l = in.readString();
        Art_complete_preview_l = in.readString();
        Timestamp = in.readLong();
        Transparent = in.readByte() != 0;
        Unlock_type_android = in.readString();
        Unlock_times = in.readInt();
    }

    /**
     * The finished preview is an animated GIF.
     */
    public boolean isGif() {
        return Art_complete_preview_l != null && Art_complete_preview_l.toLowerCase().endsWith(".gif");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Uuid);
        dest.writeString(Art_type);
        dest.writeString(Art_data);
        dest.writeString(Art_cover_preview_l);
        dest.writeString(Art_complete_preview_l);
        dest.writeLong(Timestamp);
        dest.writeByte((byte) (Transparent ? 1 : 0));
        dest.writeString(Unlock_type_android);
        dest.writeInt(Unlock_times);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
        @Override
        public ItemInfo createFromParcel(Parcel in) {
            return new ItemInfo(in);
        }

        @Override
        public ItemInfo[] newArray(int size) {
            return new ItemInfo[size];
        }
    };
}
