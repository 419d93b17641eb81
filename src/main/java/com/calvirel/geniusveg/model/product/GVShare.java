/*
 * A serializable record of one share action: the product barcode, the ShareSocial target and the
 * message text, all set by the constructor and replaceable later through the setters.
 */
package com.calvirel.geniusveg.model.product;

import com.calvirel.geniusveg.view.GVShareActionProvider.ShareSocial;

import java.io.Serializable;

public class GVShare implements Serializable {
	private static final long serialVersionUID = 8954748195177584144L;
	
	private String barcode;
	private ShareSocial social;
	private String message;

	public GVShare(String barcode, ShareSocial social, String message) {
		this.barcode = barcode;
		this.social = social;
		this.message = message;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public ShareSocial getSocial() {
		return social;
	}

	public void setSocial(ShareSocial socialNetwork) {
		this.social = socialNetwork;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	
}
