package com.baidu.bshop.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import org.json.JSONObject;

/**
 * Carries a user name and role, built from JSON or rebuilt from a Parcel, and written back to a
 * Parcel in the same order it is read.
 */
@Keep
public class UserName implements Parcelable {

    protected UserName(Parcel in) {
        ucname = in.readString();
        role = in.readString();
    }

    /**
     * Missing keys become empty strings through optString, so neither field is null after this
     * constructor.
     */
    public UserName(JSONObject data) {
        this.ucname = data.optString("ucname");
        this.role = data.optString("role");
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<UserName> CREATOR = new Creator<UserName>() {
        @Override
        public UserName createFromParcel(Parcel in) {
            return new UserName(in);
        }

        @Override
        public UserName[] newArray(int size) {
            return new UserName[size];
        }
    };

    public String ucname;
    public String role;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ucname);
        dest.writeString(role);
    }
}
