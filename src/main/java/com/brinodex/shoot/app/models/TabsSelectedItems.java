/*
 * Pairs allowed media type codes with a map from Long keys to Integer sets, both kept as passed.
 */
package com.brinodex.shoot.app.models;

import java.util.HashMap;
import java.util.HashSet;

public class TabsSelectedItems {
	protected HashMap<Long, HashSet<Integer>> selectedHeadersList;
	protected HashSet<Integer> mediaTypes;
	
	public TabsSelectedItems(HashSet<Integer> mediaType,
			HashMap<Long, HashSet<Integer>> selectedHeadersList) {
		this.mediaTypes = mediaType;
		this.selectedHeadersList = selectedHeadersList;
	}
	
	/**
	 * Requires the type set to be non-null.
	 */
	public boolean supportsMediaType(int type) {
		return mediaTypes.contains(type);
	}

	public HashMap<Long, HashSet<Integer>> getSelectedHeadersList() {
		return selectedHeadersList;
	}
}
