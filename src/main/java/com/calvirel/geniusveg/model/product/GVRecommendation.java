/*
 * Carries a product recommendation made up of a barcode, free text and paths to up to four photos.
 * As a Parcelable it writes and reads the same six strings in the same order. equals and hashCode
 * use all six fields and handle nulls. isReady depends only on the four photo paths, and the
 * nested enum maps recommendation items to integer codes from 0 to 4.
 */
package com.calvirel.geniusveg.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GVRecommendation implements Serializable , Parcelable {
	private static final long serialVersionUID = 61416471314761405L;
	
	public static Parcelable.Creator<GVRecommendation> CREATOR = new Parcelable.Creator<GVRecommendation>() {

		@Override
		public GVRecommendation createFromParcel(Parcel parcel) {
			return new GVRecommendation(parcel);
		}

		@Override
		public GVRecommendation[] newArray(int size) {
			return new GVRecommendation[size];
		}
	};
	
	private String barcode;
	private String description;
	private String nameImagePath;
	private String barcodeImagePath;
	private String ingredientsImagePath;
	private String weightImagePath;
	
	/**
	 * Leaves every field null, so isReady returns false until a photo path is set.
	 */
	public GVRecommendation() {
		
	}
	
	/**
	 * Reads the strings in the order writeToParcel wrote them.
	 */
	private GVRecommendation(Parcel in) {
		barcode = (String)in.readValue(String.class.getClassLoader());
		description = (String)in.readValue(String.class.getClassLoader());
		nameImagePath = (String)in.readValue(String.class.getClassLoader());
		barcodeImagePath = (String)in.readValue(String.class.getClassLoader());
		ingredientsImagePath = (String)in.readValue(String.class.getClassLoader());
		weightImagePath = (String)in.readValue(String.class.getClassLoader());
	}
	
	/**
	 * Codes are TEXT 0, NAME 1, BARCODE 2, INGREDIENTS 3 and WEIGHT 4; fromInt reverses toInt for
	 * 0–4 and maps any other code, such as 7 or -1, to TEXT.
	 */
	public enum GVRecommendationItem implements Serializable {
		TEXT, NAME, BARCODE, INGREDIENTS, WEIGHT;
		
		public int toInt() {
			switch (this) {
			case NAME: return 1;
			case BARCODE: return 2;
			case INGREDIENTS: return 3;
			case WEIGHT: return 4;
			default: return 0;
			}
		}
		
		public static GVRecommendationItem fromInt(int item) {
			switch(item) {
			case 1: return NAME;
			case 2: return BARCODE;
			case 3: return INGREDIENTS;
			case 4: return WEIGHT;
			default: return TEXT;
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(barcode);
		dest.writeValue(description);
		dest.writeValue(nameImagePath);
		dest.writeValue(barcodeImagePath);
		dest.writeValue(ingredientsImagePath);
		dest.writeValue(weightImagePath);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((barcode == null) ? 0 : barcode.hashCode());
		result = prime * result + ((barcodeImagePath == null) ? 0 : barcodeImagePath.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((ingredientsImagePath == null) ? 0 : ingredientsImagePath.hashCode());
		result = prime * result + ((nameImagePath == null) ? 0 : nameImagePath.hashCode());
		result = prime * result + ((weightImagePath == null) ? 0 : weightImagePath.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means that an instance of a subclass never equals a plain
		// GVRecommendation.
		if (getClass() != obj.getClass())
			return false;
		GVRecommendation other = (GVRecommendation) obj;
		if (barcode == null) {
			if (other.barcode != null)
				return false;
		} else if (!barcode.equals(other.barcode))
			return false;
		if (barcodeImagePath == null) {
			if (other.barcodeImagePath != null)
				return false;
		} else if (!barcodeImagePath.equals(other.barcodeImagePath))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (ingredientsImagePath == null) {
			if (other.ingredientsImagePath != null)
				return false;
		} else if (!ingredientsImagePath.equals(other.ingredientsImagePath))
			return false;
		if (nameImagePath == null) {
			if (other.nameImagePath != null)
				return false;
		} else if (!nameImagePath.equals(other.nameImagePath))
			return false;
		if (weightImagePath == null) {
			if (other.weightImagePath != null)
				return false;
		} else if (!weightImagePath.equals(other.weightImagePath))
			return false;
		return true;
	}


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNameImagePath() {
		return nameImagePath;
	}

	public void setNameImagePath(String nameImagePath) {
		this.nameImagePath = nameImagePath;
	}

	public String getBarcodeImagePath() {
		return barcodeImagePath;
	}

	public void setBarcodeImagePath(String barcodeImagePath) {
		this.barcodeImagePath = barcodeImagePath;
	}

	public String getIngredientsImagePath() {
		return ingredientsImagePath;
	}

	public void setIngredientsImagePath(String ingredientsImagePath) {
		this.ingredientsImagePath = ingredientsImagePath;
	}

	public String getWeightImagePath() {
		return weightImagePath;
	}

	public void setWeightImagePath(String weightImagePath) {
		this.weightImagePath = weightImagePath;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	
	/**
	 * An empty path counts the same as a missing one; the barcode and the description do not
	 * affect readiness.
	 */
	public boolean isReady() {
		return 	(nameImagePath!=null && !nameImagePath.isEmpty()) ||
				(barcodeImagePath!=null && !barcodeImagePath.isEmpty()) ||
				(ingredientsImagePath!=null && !ingredientsImagePath.isEmpty()) ||
				(weightImagePath!=null && !weightImagePath.isEmpty());
				
	}
}
