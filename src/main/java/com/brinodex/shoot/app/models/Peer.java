/*
 * Holds one remote peer's transfer state: whether its transfer has started or finished, whether it
 * has a usable address, its remaining up and down byte diffs, its speeds and an id. Progress and
 * its subclasses read these fields to count active peers and to judge completion and interruption.
 * It is Parcelable, so lists of peers can be written into a Parcel along with their Progress.
 */
package com.brinodex.shoot.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Peer implements Parcelable{
	private boolean transferInitiated;
	private boolean transferFinished;
	private boolean hasValidAddr;
	private long diffUp;
	private long diffDown;
	private int speedUpload;
	private int speedDownload;
	private String peerId;
	
	public String getPeerId() {
		return peerId;
	}
	
	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}
	
	public boolean isTransferInitiated() {
		return transferInitiated;
	}
	
	public void setTransferInitiated(boolean transferInitiated) {
		this.transferInitiated = transferInitiated;
	}

	public boolean isTransferFinished() {
		return transferFinished;
	}

	public void setTransferFinished(boolean transferFinished) {
		this.transferFinished = transferFinished;
	}
	
	public boolean hasValidAddr() {
		return hasValidAddr;
	}
	
	public void setHasValidAddr(boolean hasValidAddr) {
		this.hasValidAddr = hasValidAddr;
	}
	
	public long getDiffUp() {
		return diffUp;
	}
	
	/**
	 * Takes an int that widens into the long field; UploadProgress treats a value of -1 as a
	 * distinct state when it counts interrupted peers.
	 */
	public void setDiffUp(int diffUp) {
		this.diffUp = diffUp;
	}
	
	public long getDiffDown() {
		return diffDown;
	}
	
	/**
	 * DownloadProgress sums this value across peers with a valid address, and a sum of zero is one
	 * condition for completion.
	 */
	public void setDiffDown(int diffDown) {
		this.diffDown = diffDown;
	}
	
	public int getSpeedUpload() {
		return speedUpload;
	}
	
	public void setSpeedUpload(int speedUpload) {
		this.speedUpload = speedUpload;
	}
	
	public int getSpeedDownload() {
		return speedDownload;
	}
	
	public void setSpeedDownload(int speedDownload) {
		this.speedDownload = speedDownload;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans travel as single bytes, 1 for true and 0 for false, and read back as true for
		// any nonzero byte; the private constructor must read the fields in this same order.
		dest.writeByte(transferInitiated ? (byte) 1 : (byte) 0);
		dest.writeByte(transferFinished ? (byte) 1 : (byte) 0);
		dest.writeByte(!hasValidAddr ? (byte) 0 : (byte) 1);
		dest.writeLong(this.diffUp);
		dest.writeLong(this.diffDown);
		dest.writeInt(this.speedUpload);
		dest.writeInt(this.speedDownload);
		dest.writeString(this.peerId);
	}
	
	public Peer() {
	}
	
	private Peer(Parcel in) {
		this.transferInitiated = in.readByte() != 0;
		this.transferFinished = in.readByte() != 0;
		this.hasValidAddr= in.readByte() != 0;
		this.diffUp = in.readLong();
		this.diffDown = in.readLong();
		this.speedUpload = in.readInt();
		this.speedDownload = in.readInt();
		this.peerId = in.readString();
	}
	
	public static final Parcelable.Creator<Peer> CREATOR = new Parcelable.Creator<Peer>() {
		@Override
		public Peer createFromParcel(Parcel source) {
			return new Peer(source);
		}
		
		@Override
		public Peer[] newArray(int size) {
			return new Peer[size];
		}
	};
	
	@Override
	public String toString() {
		return " Peer{" +
				"transferInitiated=" + transferInitiated +
				", transferFinished=" + transferFinished +
				", hasValidAddr=" + hasValidAddr +
				", diffUp=" + diffUp +
				", diffDown=" + diffDown +
				", speedUpload=" + speedUpload +
				", speedDownload=" + speedDownload +
				", peerId=" + peerId +
				'}';
	}
}
