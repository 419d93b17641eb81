/*
 * A serializable holder for one rating value and a sent flag; the constructor always starts with
 * the flag false.
 */
package com.calvirel.geniusveg.model.product;

import java.io.Serializable;

public class GVRatings implements Serializable {
	private static final long serialVersionUID = 8790380836253226474L;
	
	private int ratings;
	private boolean sent;

	public GVRatings(int rating) {
		this.ratings = rating;
		this.sent = false;
	}

	public int getRatings() {
		return ratings;
	}

	public void setRatings(int rating) {
		this.ratings = rating;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

}
