package com.brinodex.shoot.app.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The shoot link parser. Transforms a {@link String String} into a ShootLink.
 * Parcelable holder of the link's secret.
 */
public class ShootLink implements Parcelable {

    public String secret;

    public ShootLink() {
    }

    public ShootLink(Parcel in) {
        readFromParcel(in);
    }

    public ShootLink(String secret) {
        this.secret = secret;
    }

    /**
     * Convert the ShootLink object into link format string.
     * @return Result string.
     */
    @Override public String toString() {
        if (TextUtils.isEmpty(secret)) throw new NullPointerException("Secret is empty");

        return "btshoot://" + secret;
    }

    /**
     * Parse a string in link format.
     * @param string the entry in string format
     * @return The result entry
     */
    public static ShootLink parseString(String string) {
        if (TextUtils.isEmpty(string)) throw new NullPointerException("Entry string is empty");

        // Only the scheme check ignores case. The rest of the string keeps its case.
        if (!string.toLowerCase().startsWith("btshoot://")) {
            throw new IllegalArgumentException("Illegal string format");
        }

        Uri uri = Uri.parse(string);
        ShootLink res = new ShootLink();
        res.secret = uri.getHost() + uri.getPath();

        if (TextUtils.isEmpty(res.secret)) throw new IllegalArgumentException("Secret is empty");

        return res;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The parcel holds only the secret. readFromParcel must read in the same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(secret);
    }

    public void readFromParcel(Parcel in) {
        secret = in.readString();
    }
}
