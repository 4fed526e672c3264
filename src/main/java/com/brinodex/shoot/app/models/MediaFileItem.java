/*
 * Describes one media file (name, optional video thumbnail, type code, size, timestamp and a
 * mutable position) and orders items newest first.
 */
package com.brinodex.shoot.app.models;

public class MediaFileItem implements Comparable<MediaFileItem> {
	protected int position;
	protected String imageName;
	protected String videoThumbnail;
	protected int mediaType;
	protected long size;
	protected long timestamp;

	public MediaFileItem(int position, String imageName, String videoThumbnail,
			int mediaType, long size, long timestamp) {
		this.position = position;
		this.imageName = imageName;
		this.videoThumbnail = videoThumbnail;
		this.mediaType = mediaType;
		this.size = size;
		this.timestamp = timestamp;
	}

	/**
	 * Position and timestamp are the only fields that can change after construction.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}

	public String getImageName() {
		return imageName;
	}

	public String getVideoThumbnail() {
		return videoThumbnail;
	}

	public int getMediaType() {
		return mediaType;
	}

	public long getSize() {
		return size;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int compareTo(MediaFileItem mediaFileItem) {
		// Sorts by timestamp in descending order: an item at 200 compares as -1 against one at
		// 100, so it sorts first. When timestamps are equal, imageName decides, and it must then
		// be non-null.
		if (timestamp != mediaFileItem.getTimestamp()) {
			return (timestamp < mediaFileItem.getTimestamp()) ? 1 : -1;
		}
		// Items of the same time are told apart by their file, so a sorted set keeps each one.
		return imageName.compareTo(mediaFileItem.getImageName());
	}
}
