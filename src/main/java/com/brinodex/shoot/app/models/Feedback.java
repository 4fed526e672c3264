/*
 * Holds a feedback report's email and message as an immutable pair that can travel in a Parcel.
 * writeToParcel writes the email and then the message. The private Parcel constructor reads them
 * back in that same order, so the two must change together.
 */
package com.brinodex.shoot.app.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feedback report: the sender's email and the message, sent to the service in a Bundle.
 */
public class Feedback implements Parcelable {
    private final String email;
    private final String message;

    public Feedback(String email, String message) {
        this.email = email;
        this.message = message;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeString(this.message);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; swapping either side would swap the
     * email and the message.
     */
    private Feedback(Parcel in) {
        this.email = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<Feedback> CREATOR = new Parcelable.Creator<Feedback>() {
        @Override
        public Feedback createFromParcel(Parcel source) {
            return new Feedback(source);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };
}
