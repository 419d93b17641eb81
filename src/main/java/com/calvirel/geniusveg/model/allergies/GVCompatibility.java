/*
 * Four compatibility levels, each with an integer code from 0 to 3 following declaration order but
 * fixed by explicit cases. fromInt inverts toInt, and any other integer, negative or above 3,
 * yields UNKNOWN.
 */
package com.calvirel.geniusveg.model.allergies;

import java.io.Serializable;

/**
 * Compatibilidad de alergias
 * 
 *
 */
public enum GVCompatibility implements Serializable {
	COMPATIBLE,
	TRACES_OF,
	INCOMPATIBLE,
	UNKNOWN;
	
	public int toInt() {
		int result = 0;
		
		switch (this) {
		case COMPATIBLE:
			result = 0;
			break;
		case TRACES_OF:
			result = 1;
			break;
		case INCOMPATIBLE:
			result = 2;
			break;
		default:
			result = 3;
			break;
		}
		
		return result;
	}
	
	public static GVCompatibility fromInt(int compatibility) {
		GVCompatibility result = null;
		switch (compatibility) {
		case 0:
			result = COMPATIBLE;
			break;
		case 1:
			result = TRACES_OF;
			break;
		case 2:
			result = INCOMPATIBLE;
			break;
		default:
			result = UNKNOWN;
			break;
		}
		
		return result;
		
	}

}
