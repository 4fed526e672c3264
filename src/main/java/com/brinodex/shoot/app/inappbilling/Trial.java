/*
 * Immutable Serializable holder for a remaining-send count, which TrialManager encrypts to a file
 * and reads back.
 */
package com.brinodex.shoot.app.inappbilling;

import java.io.Serializable;

public class Trial implements Serializable {
	private final int remainingSends;
	
	public Trial(int remainingSends) {
		this.remainingSends = remainingSends;
	}
	
	public int getRemainingSends() {
		return remainingSends;
	}

	@Override
	public String toString() {
		return "Trial{" +
				"remainingSends=" + remainingSends +
				'}';
	}
}
