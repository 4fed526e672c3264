/*
 * Download-side progress built on Progress. It adds bytes and files received and an optional owner
 * peer id, and it judges completion and interruption from the shared totals and each peer's
 * remaining down diff. Only peers with a valid address count in either test. It crosses component
 * boundaries as a Parcelable, written and read field by field in one fixed order.
 */
package com.brinodex.shoot.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadProgress extends Progress implements Parcelable {
	private long transferredSize;
	private int transferredFiles;
	private String fileOwnerId;
	
	public String getFileOwnerId() {
		return fileOwnerId;
	}
	
	public void setFileOwnerId(String fileOwnerId) {
		this.fileOwnerId = fileOwnerId;
	}
	
	public long getTransferredSize() {
		return transferredSize;
	}
	
	public void setTransferredSize(long transferredSize) {
		this.transferredSize = transferredSize;
	}
	
	public int getTransferredFiles() {
		return transferredFiles;
	}
	
	public void setTransferredFiles(int transferredFiles) {
		this.transferredFiles = transferredFiles;
	}
	
	@Override
	public byte getPercent() {
		// Truncates to a whole percent: 250 of 1000 bytes gives 25, and a zero total gives 0
		// instead of dividing by zero.
		return totalSize != 0 ? (byte) (((double) transferredSize / totalSize) * 100) : 0;
	}
	
	@Override
	public boolean isCompleted() {
		// Complete only when a known total has been fully received and no peer with a valid
		// address reports outstanding bytes.
		return totalSize != 0
		       && transferredSize == totalSize
				&& getTotalDownDiff() == 0;
	}
	
	private long getTotalDownDiff(){
		long totalDiffDown = 0;
		for (Peer peer : peerList){
			if (peer.hasValidAddr()){
				totalDiffDown += peer.getDiffDown();
			}
		}
		return totalDiffDown;
	}
	
	@Override
	public boolean isInterrupted() {
		// Before the total is known, and once the download is complete, it is never reported as
		// interrupted.
		if (totalSize != 0 && !isCompleted()){
			// Not interrupted while any reachable peer (the owner, if set) still has data or hasn't started
			for (Peer peer : peerList) {
				if ( peer.hasValidAddr()
						&& (peer.getDiffDown() > 0 || !peer.isTransferInitiated())
						&& (fileOwnerId == null || fileOwnerId.equals(peer.getPeerId()))){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public boolean isTransferInitiated(){
		return totalSize != 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The private Parcel constructor reads these fields in this exact order; changing one side
		// without the other misreads every later field.
		dest.writeLong(this.transferredSize);
		dest.writeInt(this.transferredFiles);
		dest.writeInt(this.totalFiles);
		dest.writeLong(this.totalSize);
		dest.writeList(this.peerList);
		dest.writeString(this.fileOwnerId);
	}
	
	public DownloadProgress() {
	}
	
	private DownloadProgress(Parcel in) {
		this.transferredSize = in.readLong();
		this.transferredFiles = in.readInt();
		this.totalFiles = in.readInt();
		this.totalSize = in.readLong();
		this.peerList = in.readArrayList(null);
		this.fileOwnerId = in.readString();
	}
	
	public static final Parcelable.Creator<DownloadProgress> CREATOR = new Parcelable.Creator<DownloadProgress>() {
		@Override
		public DownloadProgress createFromParcel(Parcel source) {
			return new DownloadProgress(source);
		}
		
		@Override
		public DownloadProgress[] newArray(int size) {
			return new DownloadProgress[size];
		}
	};
	
	@Override
	public String toString() {
		return "DownloadProgress{" +
				"fileOwnerId=" + fileOwnerId +
				", transferredSize=" + transferredSize +
				", transferredFiles=" + transferredFiles +
				"} " + super.toString();
	}
	
	
}
