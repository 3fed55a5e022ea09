package com.baidu.bshop.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import org.json.JSONObject;

@Keep
public class HomeIcon implements Parcelable {

    /**
     * Reads the strings in the order writeToParcel writes them; changing one order without the
     * other swaps the fields.
     */
    protected HomeIcon(Parcel in) {
        iconName = in.readString();
        iconPic = in.readString();
        iconLink = in.readString();
    }

    /**
     * optString returns an empty string rather than null for a missing key, so fields built here
     * are never null.
     */
    public HomeIcon(JSONObject data) {
        this.iconName = data.optString("iconName");
        this.iconPic = data.optString("iconPic");
        this.iconLink = data.optString("iconLink");
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<HomeIcon> CREATOR = new Creator<HomeIcon>() {
        @Override
        public HomeIcon createFromParcel(Parcel in) {
            return new HomeIcon(in);
        }

        @Override
        public HomeIcon[] newArray(int size) {
            return new HomeIcon[size];
        }
    };

    public String iconName;
    public String iconPic;
    public String iconLink;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconName);
        dest.writeString(iconPic);
        dest.writeString(iconLink);
    }
}
