/*
 * Serializable profile of one app user: the chosen diet, capped lists of recent and favourite
 * products, per-barcode ratings, shares, recommendations, the last scanned product and demographic
 * strings. GVModel writes and reads this whole object graph, so every field type must stay
 * serializable, and the fixed serialVersionUID lets saved copies load after compatible changes.
 * Recents and favourites are deduplicated by barcode, not by object identity. isSet checks the
 * demographics, and getUserData flattens them into one string.
 */
package com.calvirel.geniusveg.model;

import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.product.GVProduct;
import com.calvirel.geniusveg.model.product.GVRatings;
import com.calvirel.geniusveg.model.product.GVRecommendation;
import com.calvirel.geniusveg.model.product.GVShare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Usuario
 * 
 *
 */
public class GVUser implements Serializable {
	//Constructor
	public GVUser() {
		// The collections start empty so the mutators never meet null, but getDiet still needs
		// setDiet to have run first.
		allergies = new ArrayList<GVAllergy>();
		recents = new ArrayList<GVProduct>();
		favourites = new ArrayList<GVProduct>();
		ratings = new HashMap<String, GVRatings>();
		shares = new ArrayList<GVShare>();
		recommendations = new ArrayList<GVRecommendation>();
	}
	
	public boolean isSet() {
		// True only when all six demographic strings are non-null and non-empty; an empty string
		// counts as unset.
		return country != null && country.length() > 0
				&& province != null && province.length() > 0
				&& municipality != null && municipality.length() > 0
				&& age != null && age.length() > 0
				&& sex != null && sex.length() > 0
				&& relatives != null && relatives.length() > 0;
	}
	
	//Serial ID
	private static final long serialVersionUID = 5070584066343978635L;
	
	private ArrayList<GVAllergy> allergies;
	
	private final int MAX_RECENTS = 10;
	private ArrayList<GVProduct> recents;
	
	private final int MAX_FAVOURITES = 40;
	private ArrayList<GVProduct> favourites;
	
	private GVProduct scannedProduct;
	private String scannedBarcode;
	
	/**
	 * Keyed by product barcode; setRating with an existing barcode replaces the earlier rating.
	 */
	private HashMap<String,GVRatings> ratings;
	private ArrayList<GVShare> shares;
	
	private ArrayList<GVRecommendation> recommendations;
	
	// Datos demográficos
	
	private String country;
	private String province;
	private String municipality;
	private String age;
	private String sex;
	private String relatives;
	
	public GVProduct getScannedProduct() {
		return scannedProduct;
	}

	public void setScannedProduct(GVProduct aProduct) {
		this.scannedProduct = aProduct;
	}
	
	public String getScannedBarcode() {
		return scannedBarcode;
	}

	public void setScannedBarcode(String scannedBarcode) {
		this.scannedBarcode = scannedBarcode;
	}

	public void addRecommendation(GVRecommendation aRecommendation) {
		recommendations.add(aRecommendation);
	}
	
	public void setDiet(GVAllergy userDiet) {
		// Keeps at most one diet: clearing before the add means getDiet's index 0 is the latest
		// value set.
		allergies.clear();
		allergies.add(userDiet);
	}
	
	public GVAllergy getDiet() {
		// Throws IndexOutOfBoundsException for a user whose diet was never set, since the list
		// starts empty.
		return allergies.get(0);
	}
	
	public HashMap<String,GVRatings> getRatings() {
		return ratings;
	}
	
	public GVRatings getRating(String barcode) {
		return ratings.get(barcode);
	}
	
	public void setRating(String barcode, GVRatings aRating) {
		ratings.put(barcode, aRating);
	}

	public ArrayList<GVRecommendation> getRecommendations() {
		return recommendations;
	}

	/**
	 * Getters y setters de datos demográficos
	 * 
	 */
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getMunicipality() {
		return municipality;
	}

	public void setMunicipality(String municipality) {
		this.municipality = municipality;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRelatives() {
		return relatives;
	}

	public void setRelatives(String relatives) {
		this.relatives = relatives;
	}

	/**
	 * Getters y setters de favoritos
	 * 
	 */
	public ArrayList<GVProduct> getFavourites() {
		return favourites;
	}
	
	public boolean isFavourite(GVProduct theProduct) {
		// Compares barcodes with equals, so two distinct GVProduct objects with the same barcode
		// count as the same favourite.
		for (GVProduct aProduct : favourites) {
			if (aProduct.getBarcode().equals(theProduct.getBarcode()))
				return true;
		}
		
		return false;
	}
	
	public void addFavourite(GVProduct theProduct) {
		// Walks from the end so removals don't shift indices still to be visited. Every index from
		// MAX_FAVOURITES - 1 up is dropped first, leaving at most 39 before the insert. Example:
		// with 40 favourites and a new barcode, index 39 goes, 38 down to 0 are scanned, and the
		// insert brings the list back to 40.
		for (int i = favourites.size() - 1; i >= 0; i--) {
			if (i >= MAX_FAVOURITES - 1) {
				favourites.remove(i);
				continue;
			}
			GVProduct aProduct = favourites.get(i);
			// An older copy of the same barcode is removed, so the product moves to the front
			// instead of appearing twice; the scan stops at the first match.
			if (aProduct.getBarcode().compareTo(theProduct.getBarcode()) == 0) {
				favourites.remove(i);
				break;
			}
		}
		
		// The front of the list holds the most recently added favourite.
		favourites.add(0,theProduct);
	}
	
	public void removeFromFavourites(GVProduct theProduct) {
		// Removes only the first entry whose barcode matches.
		for (int i = 0; i < favourites.size(); i++) {
			GVProduct aProduct = favourites.get(i);
			if (theProduct.getBarcode().compareTo(aProduct.getBarcode()) == 0) {
				favourites.remove(i);
				break;
			}
		}
	}
	
	
	/**
	 * Getters y setters de recientes
	 * 
	 */
	public ArrayList<GVProduct> getRecents() {
		return recents;
	}
	
	public void addRecent(GVProduct theProduct) {
		// The bound is recomputed from the shrinking size at each step. Example: with 12 recents
		// and a new barcode, indices 11 down to 3 are checked for a duplicate, then 2, 1 and 0 are
		// removed as the size falls from 12 to 11 to 10.
		for (int i = recents.size() - 1; i >= 0; i--) {
			// Same cut with a cap of 10, from the front where the oldest entries are: all but the
			// last 9 are removed before the append.
			if (i < recents.size() - (MAX_RECENTS - 1)) {
				recents.remove(i);
				continue;
			}
			GVProduct aProduct = recents.get(i);
			// A match removes the older copy so the product is appended once as the newest; the
			// scan stops there.
			if (aProduct.getBarcode().compareTo(theProduct.getBarcode()) == 0) {
				recents.remove(i);
				break;
			}
		}
		
		// Unlike favourites, recents grow at the end, so the last element is the newest.
		recents.add(theProduct);
	}
	
	public ArrayList<GVShare> getShares() {
		return shares;
	}
	
	public void addShare(GVShare theShare) {
		shares.add(theShare);
	}
	
	public String getUserData() {
		StringBuilder aData;
		
		// Fields are joined with no separator, and each null field gets a fixed placeholder. A
		// user with nothing set gives 000, 000, 000000, the current year from the device clock, F
		// and 00 run together.
		aData = new StringBuilder((this.country != null ? this.country : "000"));
		aData.append(this.province != null ? this.province : "000");
		aData.append(this.municipality != null ? this.municipality : "000000");
		aData.append(this.age != null ? this.age : String.valueOf((new GregorianCalendar()).get(Calendar.YEAR)));
		aData.append(this.sex != null ? this.sex : "F");
		aData.append(this.relatives != null ? this.relatives : "00");
		
		return aData.toString();
	}
}
