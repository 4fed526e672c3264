/*
 * Parcelable copy of a core FolderEntry that lets folder data travel inside Message bundles
 * between ShootService and MessengerManager; toString returns the secret.
 */
package com.brinodex.shoot.app.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinodex.shoot.app.service.jni.FolderEntry;

public class SyncFolder implements Parcelable {

    String secret;
    String folder;
    int peers;
    long upDiff;
    boolean syncCompleted;
    long size;

    public String getSecret() {
        return secret;
    }

    public String getFolder() {
        return folder;
    }

    public int getPeers() {
        return peers;
    }

    public long getUpDiff() {
        return upDiff;
    }

    public long getSize() {
        return size;
    }

    public boolean isSyncCompleted() {
        return syncCompleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves the strings null, the numbers zero and syncCompleted false.
     */
    public SyncFolder() {

    }

    public SyncFolder(FolderEntry folderEntry){
        this.secret = folderEntry.secret;
        this.folder = folderEntry.path;
        this.peers = folderEntry.peers;
        this.upDiff = folderEntry.upDiff;
        this.size = folderEntry.size;
        this.syncCompleted = folderEntry.syncCompleted;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * misassigns every later field.
     */
    public SyncFolder(Parcel in) {
        secret = in.readString();
        folder = in.readString();
        peers = in.readInt();
        upDiff = in.readLong();
        syncCompleted = in.readInt() != 0;
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(secret);
        dest.writeString(folder);
        dest.writeInt(peers);
        dest.writeLong(upDiff);
        // The boolean is stored as an int, 1 for true and 0 for false, to match the != 0 test when
        // reading.
        dest.writeInt(syncCompleted ? 1 : 0);
        dest.writeLong(size);
    }

    @Override
    public String toString() {
        return secret;
    }

    /**
     * Creator the framework uses to rebuild SyncFolder objects and arrays from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SyncFolder createFromParcel(Parcel in) {
            return new SyncFolder(in);
        }

        public SyncFolder[] newArray(int size) {
            return new SyncFolder[size];
        }
    };
}
