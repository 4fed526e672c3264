/*
 * Upload-side progress that keeps its own file and byte totals behind overridden accessors. It
 * measures progress as the bytes still owed to active peers against the total owed to all of them.
 * getPercent, isCompleted and isInProgress all build on getToBeSent.
 */
package com.brinodex.shoot.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadProgress extends Progress implements Parcelable {

	private long toBeSent;
	private int totalFiles;
	private long totalSize;

	@Override
	public int getTotalFiles() {
		return totalFiles;
	}

	@Override
	public void setTotalFiles(int totalFiles) {
		this.totalFiles = totalFiles;
	}

	@Override
	public long getTotalSize() {
		return totalSize;
	}

	@Override
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.totalFiles);
		dest.writeLong(this.totalSize);
		dest.writeList(this.peerList);
	}

	public UploadProgress() {}

	private UploadProgress(Parcel in) {
		totalFiles = in.readInt();
		totalSize = in.readLong();
		peerList = in.readArrayList(null);
	}

	@Override
	public int getActivePeerCount(){

		int activePeerCount = 0;
		for (Peer peer : peerList){
			if (isActivePeer(peer))
				activePeerCount++;
		}

		return activePeerCount;
	}

	@Override
	public byte getPercent() {

		long toBeSent =  getToBeSent();
		// Example: totalSize 100 with two active peers, one started with diffUp 30 and one not yet
		// started, gives 200 owed in all and 130 still to send, so 35 percent. If peers are
		// present but none is active, the result is 100.
		long totalSizeToSend = totalSize * getActivePeerCount();
		return (byte) (peerList.size() > 0 && totalSizeToSend == 0 ? 100
				: (((double) (totalSizeToSend - toBeSent) / totalSizeToSend) * 100));
	}

	@Override
	public boolean isCompleted() {
		return getPercent() == 100;
	}

	@Override
	public boolean isInterrupted() {

		int inactivePeerCount = 0;
		for (Peer peer : peerList){
			// A peer counts as dropped when it has started, has no valid address, and its diffUp
			// is -1 or positive; interruption requires every peer in a non-empty list to be
			// dropped.
			if (    !peer.hasValidAddr()
					&& (peer.getDiffUp() == -1 || peer.getDiffUp() > 0)
					&& peer.isTransferInitiated()	)
				inactivePeerCount++;
		}

		return inactivePeerCount > 0 && inactivePeerCount == peerList.size();
	}

	private boolean isActivePeer(Peer peer){
		// Active means reachable and either not yet started, or started, unfinished and still
		// owing bytes.
		return peer.hasValidAddr()
				&& ( (!peer.isTransferFinished() && peer.getDiffUp() > 0) || !peer.isTransferInitiated() );
	}

	public long getToBeSent() {

		// Computed once and cached while positive
		if (toBeSent > 0)
			return toBeSent;

		for (Peer peer : peerList){

			if(isActivePeer(peer)){

				// A started active peer owes its diffUp; a peer that has not started owes the
				// whole totalSize.
				if (peer.getDiffUp() >= 0 && peer.isTransferInitiated())
					toBeSent += peer.getDiffUp();
				else
					toBeSent += totalSize;
			}
		}

		return toBeSent;
	}

	public static final Parcelable.Creator<UploadProgress> CREATOR = new Parcelable.Creator<UploadProgress>() {
		@Override
		public UploadProgress createFromParcel(Parcel source) {
			return new UploadProgress(source);
		}

		@Override
		public UploadProgress[] newArray(int size) {
			return new UploadProgress[size];
		}
	};

	@Override
	public String toString() {
		return "UploadProgress{" +
				"totalFiles=" + totalFiles +
				", totalSize=" + totalSize +
				", toBeSent=" + getToBeSent() +
				"} " + super.toString();
	}

	public boolean isInProgress() {
		return !isInterrupted() && !isCompleted() && getActivePeerCount() > 0;
	}
}
