/*
 * Diet options a user can pick, each with an explicit integer code used by toInt and fromInt. The
 * two methods are inverses for every constant, so fromInt(x.toInt()) returns x. Any code not
 * listed, including the 0 that NONE produces, maps back to NONE.
 */
package com.calvirel.geniusveg.model.allergies;

import java.io.Serializable;

/**
 * Tipos de alergias
 * 
 *
 */
public enum GVAllergy implements Serializable {
	VEGAN,
	VEGETARIAN,
	OVO_LACTO_VEGETARIAN,
	LACTO_VEGETARIAN,
	OVO_VEGETARIAN,
	PESCATARIAN,
	NONE;
	
	/**
	 * Codes come from explicit cases, not declaration order, so reordering constants leaves them
	 * unchanged; 14 has no constant.
	 */
	public int toInt() {
		int result = 0;
		switch (this) {
		case PESCATARIAN:
			result = 10;
			break;
		case OVO_LACTO_VEGETARIAN:
			result = 11;
			break;
		case VEGETARIAN:
			result = 12;
			break;
		case VEGAN:
			result = 13;
			break;
		case LACTO_VEGETARIAN:
			result = 16;
			break;
		case OVO_VEGETARIAN:
			result = 15;
			break;
		default:
			result = 0;
			break;
		}
		
		return result;
	}
	
	public static GVAllergy fromInt(int allergy) {
		GVAllergy result = null;
		switch (allergy) {
		case 10:
			result = PESCATARIAN;
			break;
		case 11:
			result = OVO_LACTO_VEGETARIAN;
			break;
		case 12:
			result = VEGETARIAN;
			break;
		case 13:
			result = VEGAN;
			break;
		case 16:
			result = LACTO_VEGETARIAN;
			break;
		case 15:
			result = OVO_VEGETARIAN;
			break;
		default:
			result = NONE;
			break;
		}
		
		return result;
	}
	
}
