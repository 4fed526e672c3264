/*
 * Abstract base for transfer progress, holding file and byte totals plus the peer list that
 * subclasses examine in their percent, completion and interruption checks.
 */
package com.brinodex.shoot.app.models;

import android.os.Parcelable;

import java.util.ArrayList;

public abstract class Progress implements Parcelable {
	protected int totalFiles;
	protected long totalSize;
	protected ArrayList<Peer> peerList;
	
	public ArrayList<Peer> getPeerList() {
		return peerList;
	}
	
	public void setPeerList(ArrayList<Peer> peerList) {
		this.peerList = peerList;
	}
	
	public int getTotalFiles() {
		return totalFiles;
	}
	
	public void setTotalFiles(int totalFiles) {
		this.totalFiles = totalFiles;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	
	public abstract byte getPercent();
	
	public abstract boolean isCompleted();
	
	public abstract boolean isInterrupted();
	
	/**
	 * Goes through getActivePeerCount, so a subclass override also changes what counts as active
	 * here.
	 */
	public boolean hasActivePeers(){
		return getActivePeerCount() > 0;
	}
	
	/**
	 * Counts peers with a valid address; peerList must be set before this runs, because the loop
	 * dereferences it.
	 */
	public int getActivePeerCount(){
		int activePeerCount = 0;
		for (Peer peer : peerList){
			if (peer.hasValidAddr()){
				activePeerCount++;
			}
		}
		return activePeerCount;
	}
	
	@Override
	public String toString() {
		// Calls the abstract checks, so the text reflects each subclass's own rules.
		return "Progress{" +
				" percent="+ getPercent() +
				" isInterrupted="+ isInterrupted() +
				" hasActivePeers="+ hasActivePeers() +
				", totalFiles=" + getTotalFiles() +
				", totalSize=" + getTotalSize() +
				", peerList=" + peerList +
				'}';
	}
}
