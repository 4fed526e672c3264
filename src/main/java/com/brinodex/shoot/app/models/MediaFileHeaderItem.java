/*
 * Groups a list of media items under one time value, both fixed at construction; the list
 * reference is returned as passed.
 */
package com.brinodex.shoot.app.models;

import java.util.List;

public class MediaFileHeaderItem {
	protected long time;
	protected List<MediaFileItem> imagesList;
	
	public MediaFileHeaderItem(long time, List<MediaFileItem> imagesList) {
		this.time = time;
		this.imagesList = imagesList;
	}
	
	public List<MediaFileItem> getImagesList() {
		return imagesList;
	}
	
	public long getTime() {
		return time;
	}
}
