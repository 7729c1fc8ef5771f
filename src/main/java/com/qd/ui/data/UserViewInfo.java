/*
 * Parcelable image entry for the preview library. It holds an address fixed at construction and
 * thumbnail bounds set later, and writes both to a Parcel so that the preview can be rebuilt in
 * another screen.
 */
package com.qd.ui.data;

import android.graphics.Rect;
import android.os.Parcel;

import com.previewlibrary.enitity.IThumbViewInfo;

/** An image to preview: its address and the bounds of its thumbnail. */
public class UserViewInfo implements IThumbViewInfo {
    private final String url;
    private Rect bounds;

    public UserViewInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is url, then bounds, matching createFromParcel; changing one side alone
        // misreads the parcel.
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
    }

    public static final Creator<UserViewInfo> CREATOR = new Creator<UserViewInfo>() {
        @Override
        public UserViewInfo createFromParcel(Parcel in) {
            UserViewInfo info = new UserViewInfo(in.readString());
            // A null bounds round-trips as null through writeParcelable and readParcelable.
            info.bounds = in.readParcelable(Rect.class.getClassLoader());
            return info;
        }

        @Override
        public UserViewInfo[] newArray(int size) {
            return new UserViewInfo[size];
        }
    };
}
