/*
 * Holds one scanned product's details, its verdict for each allergy and a sent flag. Allergies go
 * into three maps, one each for compatible, traces-of and incompatible, all keyed by the allergy's
 * integer code; getCompatibility looks them up in that fixed order. Faulty ingredient names are
 * kept in a list sorted in ascending order. For Parcelable transfer, writeToParcel and the private
 * Parcel constructor must handle fields in the same order: six strings, then the rating, the sent
 * byte, each map as a count followed by its codes, and finally the ingredient list.
 */
package com.calvirel.geniusveg.model.product;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.allergies.GVCompatibility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GVProduct implements Serializable, Parcelable {
	private static final long serialVersionUID = -4903818809301500760L;
	
	/**
	 * Android uses this creator to rebuild products from a Parcel through the private constructor.
	 */
	public static Parcelable.Creator<GVProduct> CREATOR = new Parcelable.Creator<GVProduct>() {

		@Override
		public GVProduct createFromParcel(Parcel parcel) {
			return new GVProduct(parcel);
		}

		@Override
		public GVProduct[] newArray(int size) {
			return new GVProduct[size];
		}
	};

	private String barcode;
	private String name;
	private String brand;
	private String size;
	private String description;
	private String ingredients;
	private int rating;
	/**
	 * Keyed by GVAllergy.toInt(), so adding the same allergy twice leaves a single entry in the
	 * map.
	 */
	private HashMap<Integer, GVAllergy> compatibilities;
	private HashMap<Integer, GVAllergy> tracesOf;
	private HashMap<Integer, GVAllergy> incompatibilities;
	/**
	 * Stays in ascending order only while entries are added through addFaultyIngredient.
	 */
	private ArrayList<String> faultyIngredients;
	private boolean sent;

	private GVProduct(Parcel in) {
		// Runs the no-arg constructor first so that the maps and the list exist before the reads
		// below fill them.
		this();
		barcode = (String)in.readValue(String.class.getClassLoader());
		name = (String)in.readValue(String.class.getClassLoader());
		brand = (String)in.readValue(String.class.getClassLoader());
		size = (String)in.readValue(String.class.getClassLoader());
		description = (String)in.readValue(String.class.getClassLoader());
		ingredients = (String)in.readValue(String.class.getClassLoader());
		rating = in.readInt();
		sent = (in.readByte()==1);
		// This local size hides the size field, which was already read above; from here on, each
		// map is read as a count and then that many allergy codes, and a count of zero skips its
		// loop.
		int size = in.readInt();
		while (size>0) {
			GVAllergy anAllergy = GVAllergy.fromInt(in.readInt());
			compatibilities.put(anAllergy.toInt(), anAllergy);
			--size;
		}
		size = in.readInt();
		while (size>0) {
			GVAllergy anAllergy = GVAllergy.fromInt(in.readInt());
			tracesOf.put(anAllergy.toInt(), anAllergy);
			--size;
		}
		size = in.readInt();
		while (size>0) {
			GVAllergy anAllergy = GVAllergy.fromInt(in.readInt());
			incompatibilities.put(anAllergy.toInt(), anAllergy);
			--size;
		}
		// readList appends to the empty list that this() created.
		in.readList(faultyIngredients, String.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(barcode);
		dest.writeValue(name);
		dest.writeValue(brand);
		dest.writeValue(size);
		dest.writeValue(description);
		dest.writeValue(ingredients);
		dest.writeInt(rating);
		// The boolean travels as one byte, 1 for true and 0 for false, which the reader compares
		// against 1.
		dest.writeByte((byte)(sent?1:0));
		dest.writeInt(compatibilities.size());
		for (Map.Entry<Integer, GVAllergy> anEntry: compatibilities.entrySet()) {
			dest.writeInt(anEntry.getValue().toInt());
		}
		dest.writeInt(tracesOf.size());
		for (Map.Entry<Integer, GVAllergy> anEntry: tracesOf.entrySet()) {
			dest.writeInt(anEntry.getValue().toInt());
		}
		dest.writeInt(incompatibilities.size());
		for (Map.Entry<Integer, GVAllergy> anEntry: incompatibilities.entrySet()) {
			dest.writeInt(anEntry.getValue().toInt());
		}
		dest.writeList(faultyIngredients);
	}

	@SuppressLint("UseSparseArrays")
	public GVProduct() {
		super();
		compatibilities = new HashMap<Integer, GVAllergy>();
		tracesOf = new HashMap<Integer, GVAllergy>();
		incompatibilities = new HashMap<Integer, GVAllergy>();
		faultyIngredients = new ArrayList<String>();
		sent = false;
	}

	public void addCompatibility(GVAllergy anAllergy) {
		compatibilities.put(anAllergy.toInt(), anAllergy);
	}

	public void addTraceOf(GVAllergy anAllergy) {
		tracesOf.put(anAllergy.toInt(), anAllergy);
	}

	public void addIncompatibility(GVAllergy anAllergy) {
		incompatibilities.put(anAllergy.toInt(), anAllergy);
	}

	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIngredients() {
		return ingredients;
	}
	public void setIngredients(String ingredients) {
		this.ingredients = ingredients;
	}
	public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	public HashMap<Integer, GVAllergy> getCompatibilities() {
		return compatibilities;
	}
	public HashMap<Integer, GVAllergy> getTracesOf() {
		return tracesOf;
	}
	public HashMap<Integer, GVAllergy> getIncompatibilities() {
		return incompatibilities;
	}

	/**
	 * Inserts the name before the first existing entry that sorts after it, keeping the list
	 * ascending; an equal name goes after the entries it equals, and duplicates are kept. Example:
	 * adding "gluten" to [egg, milk] stops at index 1, because "gluten" < "milk", giving [egg,
	 * gluten, milk].
	 */
	public void addFaultyIngredient(String name) {
		for (int i=0; i<faultyIngredients.size(); ++i) {
			if (name.compareTo(faultyIngredients.get(i)) < 0) {
				faultyIngredients.add(i, name);
				return;
			}
		}
		faultyIngredients.add(name);
	}
	public ArrayList<String> getFaultyIngredients() {
		return faultyIngredients;
	}

	/**
	 * Converts the code with GVAllergy.fromInt and then uses the same lookup as the overload
	 * below.
	 */
	public GVCompatibility getCompatibility(int allergy) {
		return getCompatibility(GVAllergy.fromInt(allergy));
	}

	/**
	 * Checks compatible first, then traces-of, then incompatible, so an allergy stored in more
	 * than one map reports the first match; an allergy found in none returns UNKNOWN.
	 */
	public GVCompatibility getCompatibility(GVAllergy allergy) {
		return (compatibilities.get(allergy.toInt())!=null)?GVCompatibility.COMPATIBLE:
			(tracesOf.get(allergy.toInt())!=null)?GVCompatibility.TRACES_OF:
			(incompatibilities.get(allergy.toInt())!=null)?GVCompatibility.INCOMPATIBLE:
				GVCompatibility.UNKNOWN;
	}
	
	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

}
