/*
 * Holds one emoji panel entry as an icon resource id, a char value and an emoji string, and can
 * travel in a Parcel. writeToParcel and the Parcel constructor use the same order of icon, value
 * and emoji; changing one without the other breaks the round trip.
 */
package com.zaldarix.emojicon.emoji;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个表情：表情文字，或（删除键这样的）图标
 */
public class Emojicon implements Parcelable {

    private int icon;
    private char value;
    private String emoji;

    public Emojicon(int icon, char value, String emoji) {
        this.icon = icon;
        this.value = value;
        this.emoji = emoji;
    }

    private Emojicon(Parcel in) {
        icon = in.readInt();
        // The char was written as an int, so it is read as an int and narrowed back.
        value = (char) in.readInt();
        emoji = in.readString();
    }

    public static Emojicon fromCodePoint(int codePoint) {
        // Character.toChars gives two chars for code points above 0xFFFF, so 0x1F600 becomes a
        // surrogate pair; icon and value stay 0.
        return new Emojicon(0, (char) 0, new String(Character.toChars(codePoint)));
    }

    public int getIcon() {
        return icon;
    }

    public char getValue() {
        return value;
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeInt(value);
        dest.writeString(emoji);
    }

    public static final Creator<Emojicon> CREATOR = new Creator<Emojicon>() {
        @Override
        public Emojicon createFromParcel(Parcel in) {
            return new Emojicon(in);
        }

        @Override
        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };
}
