/*
 * Turns server JSON into app objects and loads geographic and relatives data from JSON files in
 * the app's internal files directory. parse200Response only reports whether a response signals
 * success, while parseSuggestions and parseCompatibility build GVProduct objects and attach the
 * user's diet to them. parseCumulativeData fills the shared GVModel nodes in a fixed order:
 * countries first, then provinces, municipalities and relatives, each read through
 * readJsonFromFile. Problems are appended as text to the passed ErrorWrapper and reported through
 * false or null instead of a thrown JSON or I/O exception.
 */
package com.calvirel.geniusveg.service;

import android.content.Context;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.allergies.GVCompatibility;
import com.calvirel.geniusveg.model.geodata.GVLeaf;
import com.calvirel.geniusveg.model.geodata.GVNode;
import com.calvirel.geniusveg.model.product.GVProduct;
import com.calvirel.geniusveg.utils.ErrorWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields of its own; the data it loads is stored in the GVModel
 * singleton.
 */
public class GVParser {

	// names of the cumulative files already saved on the internal memory
	public static final String GV_COUNTRIES 		= "countries.json";
	public static final String GV_PROVINCES 		= "provinces.json";
	public static final String GV_MUNICIPALITIES	= "municipalities.json";
	/**
	 * Each name is resolved against the app's files directory in readJsonFromFile, so it must
	 * match the entry name that GVUnzipper extracted there.
	 */
	public static final String GV_RELATIVES			= "relatives.json";
	
	// parse server response
	public static boolean parse200Response(Context context, String jsonStringResponse, ErrorWrapper error){
		boolean valid = false;
		// A blank or whitespace-only body fails here, because trim() strips it down to length
		// zero.
		if (jsonStringResponse.trim().replaceAll(" \n\r", "").length() <= 0){
			error.append(context.getResources().getString(R.string.error_parsing_empty));
		} else {
			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(jsonStringResponse);
				// The envelope must hold a "response" object with an integer "code"; a missing key
				// throws JSONException, which lands in the catch and leaves valid false. Any code
				// of zero or above counts as success, for example 0 or 200, while -1 turns the
				// server's messages into the error text.
				int code = jsonResponse.getJSONObject("response").getInt("code");
				if (code < 0){ // server response is error
					JSONArray jsonArrayMessages = jsonResponse.getJSONObject("response").getJSONArray("messages");
					// Every message is appended in order, so several server messages end up in the
					// same ErrorWrapper.
					for (int i=0; i<jsonArrayMessages.length(); i++){
						error.append(jsonArrayMessages.getString(i));
					}
				} else { // server response is ok
					valid = true;
				}
			} catch (JSONException jsone) {
				error.append(jsone.getLocalizedMessage());
				jsone.printStackTrace();
			}
		}
		return valid;
	}

	// parse JSON, add compatibility
	public static ArrayList<GVProduct> parseSuggestions(Context context, String jsonStringProducts, GVAllergy userDiet, ErrorWrapper error){
		// Starts as an empty list, so a blank input string returns an empty list with no error,
		// unlike the null returned on failure.
		ArrayList<GVProduct> theProducts = new ArrayList<GVProduct>();
		try {
			if (jsonStringProducts.trim().replaceAll(" \n\r", "").length() > 0){  // products string is not empty
				// The body is tried as a JSON object first: a successful parse means the server
				// sent its error envelope instead of a product array, and only the failure of this
				// parse leads to the product branch.
				try { // products string is a JSONObject => is an error
					JSONObject jsonProduct = new JSONObject(jsonStringProducts);
					// Only the first message is kept; an object without "response" still yields
					// null but adds no error text.
					if (jsonProduct.has("response")){
						error.append(jsonProduct.getJSONObject("response").getJSONArray("messages").getString(0));
					}
					theProducts = null;
				} catch (JSONException e){  // products string is a JSONArray => is ok
					// If the text is neither an object nor an array, this second parse throws and
					// the outer catch turns the result into null.
					JSONArray jsonArrayProducts = new JSONArray(jsonStringProducts); 
					for (int i=0; i<jsonArrayProducts.length(); i++){  // iterate products
						GVProduct aProduct = new GVProduct();
						// Every suggestion gets the user's diet as compatible up front, with no
						// per-product flag read from the server.
						aProduct.addCompatibility(userDiet);
						JSONObject jsonProduct = jsonArrayProducts.getJSONObject(i);
						aProduct.setName(jsonProduct.getString("p_name"));
						aProduct.setBrand(jsonProduct.getString("p_brand"));
						aProduct.setSize(jsonProduct.getString("pa_size"));
						aProduct.setDescription(jsonProduct.getString("p_desc"));
						aProduct.setBarcode(jsonProduct.getString("pa_barcode"));
						JSONArray jsonArrayLabels = jsonProduct.getJSONArray("p_labels");
						// setIngredients is called once per label, in array order, with that
						// label's text.
						for (int j=0; j<jsonArrayLabels.length(); j++){
							aProduct.setIngredients(jsonArrayLabels.getJSONObject(j).getString("text"));
						}
						theProducts.add(aProduct);
					}
				}
			}
		} catch (JSONException jsone) {
			error.append(jsone.getLocalizedMessage());
			jsone.printStackTrace();
			// A missing field in any product discards the whole list, including products already
			// parsed.
			theProducts = null;
		}
		return theProducts;
	}

	// parse JSON, add compatibility/traceOf
	public static GVProduct parseCompatibility(Context context, String jsonStringProduct, GVAllergy userDiet, ErrorWrapper error){
		// Stays null for a blank input, for a server error envelope and for any parsing problem;
		// only the blank case appends nothing to the error.
		GVProduct aProduct = null;
		try {
			if (jsonStringProduct.trim().replaceAll(" \n\r", "").length() > 0){ // products string is not empty
				JSONObject jsonProduct = new JSONObject(jsonStringProduct); 
				if (jsonProduct.has("response")){ // response object => is an error
					error.append(jsonProduct.getJSONObject("response").getJSONArray("messages").getString(0));
				} else { // product object => is ok
					aProduct = new GVProduct();
					// The integer "compatible" value decides whether the diet is attached as
					// compatible, as a trace or as incompatible.
					GVCompatibility productCompatibility = GVCompatibility.fromInt(jsonProduct.getInt("compatible")); 
					switch (productCompatibility){
						case COMPATIBLE:
							aProduct.addCompatibility(userDiet);
							break;
						case TRACES_OF:
							aProduct.addTraceOf(userDiet);
							break;
						case INCOMPATIBLE:
							aProduct.addIncompatibility(userDiet);
							break;
						// Any other compatibility value ends parsing before the product details
						// are read.
						default:
							error.append(context.getResources().getString(R.string.error_unknown_compatibility));
							aProduct = null;
							return aProduct;
					}
					// Product fields sit in a nested "product" object here, unlike
					// parseSuggestions where they are on each array element.
					JSONObject jsonProductDetails = jsonProduct.getJSONObject("product");
					aProduct.setName(jsonProductDetails.getString("p_name"));
					aProduct.setBrand(jsonProductDetails.getString("p_brand"));
					aProduct.setSize(jsonProductDetails.getString("pa_size"));
					aProduct.setDescription(jsonProductDetails.getString("p_desc"));
					aProduct.setBarcode(jsonProductDetails.getString("pa_barcode"));
					JSONArray jsonArrayLabels = jsonProductDetails.getJSONArray("p_labels");
					for (int i=0; i<jsonArrayLabels.length(); i++){
						JSONObject jsonLabel = jsonArrayLabels.getJSONObject(i);
						aProduct.setIngredients(jsonLabel.getString("text"));
						// na_ingredients is optional per label; when present, each entry's "name"
						// is recorded as a faulty ingredient.
						if (jsonLabel.has("na_ingredients")){
							JSONArray jsonArrayIngredients = jsonLabel.getJSONArray("na_ingredients");
							for (int j=0; j<jsonArrayIngredients.length(); j++){
								aProduct.addFaultyIngredient(jsonArrayIngredients.getJSONObject(j).getString("name"));
							}
						}
					}
				}
			}
		} catch (JSONException jsone) {
			error.append(jsone.getLocalizedMessage());
			jsone.printStackTrace();
			aProduct = null;
		}
		return aProduct;
	}
	
	public static boolean parseCumulativeData(Context context, ErrorWrapper error){
		// Both nodes come from the shared model, so everything parsed here becomes state other
		// code reads, and entries added before a later failure stay in place.
		GVNode geoData = GVModel.sharedInstance().getGeoData();
		GVNode relatives = GVModel.sharedInstance().getRelatives();
		try {
			// COUNTRIES
			String jsonContent = readJsonFromFile(context, GV_COUNTRIES, error);
			if (jsonContent != null){
				JSONObject jsonCountries = new JSONObject(jsonContent);
				JSONArray jsonArray = jsonCountries.getJSONObject("response").getJSONArray("countries");
				// Provinces and municipalities are loaded only under a country named Italy or
				// Italia, compared ignoring case; if several names match, the last one wins.
				GVNode italy = null;
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject jsonCountry = jsonArray.getJSONObject(i);
					String id = jsonCountry.getString("id");
					String name = jsonCountry.getString("name");
					GVNode aNode = new GVNode(id, name);
					if (name.equalsIgnoreCase("Italy") || name.equalsIgnoreCase("Italia")){
						italy = aNode;
					}
					geoData.getChildren().put(id, aNode);
				}
				// Without such a country the method succeeds after loading countries only, and the
				// provinces, municipalities and relatives files are not read at all.
				if (italy == null){
					return true;
				} else {
					// PROVINCES
					jsonContent = readJsonFromFile(context, GV_PROVINCES, error);
					if (jsonContent == null){
						return false;
					} else {
						JSONObject jsonProvinces = new JSONObject(jsonContent);
						jsonArray = jsonProvinces.getJSONObject("response").getJSONArray("provinces");
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonProvince = jsonArray.getJSONObject(i);
							String id = jsonProvince.getString("id");
							String name = jsonProvince.getString("name");
							// Provinces are keyed by their id under the Italy node, which the
							// municipality lookup below depends on.
							italy.getChildren().put(id, new GVNode(id, name));
						}
					}
					// MUNICIPALITIES
					jsonContent = readJsonFromFile(context, GV_MUNICIPALITIES, error);
					if (jsonContent == null){
						return false;
					} else {
						JSONObject jsonMunicipalities = new JSONObject(jsonContent);
						jsonArray = jsonMunicipalities.getJSONObject("response").getJSONArray("municipalities");
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonMunicipality = jsonArray.getJSONObject(i);
							String id = jsonMunicipality.getString("id");
							// The province id is the first half of the municipality id: for
							// "058091", of length 6, it is "058", and for an odd length such as 5
							// the integer division keeps the first 2 characters.
							String provinceId = id.substring(0, id.length()/2);
							String name = jsonMunicipality.getString("name");
							GVNode aProvince = (GVNode) italy.getChildren().get(provinceId);
							// Municipalities whose derived province id is not among the loaded
							// provinces are dropped without any error.
							if (aProvince != null){
								aProvince.getChildren().put(id, new GVLeaf(id, name));
							}
						}
					}
					// RELATIVES
					jsonContent = readJsonFromFile(context, GV_RELATIVES, error);
					if (jsonContent == null){
						return false;
					} else {
						JSONObject jsonRelatives = new JSONObject(jsonContent);
						jsonArray = jsonRelatives.getJSONObject("response").getJSONArray("relatives");
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonRelative = jsonArray.getJSONObject(i);
							String id = jsonRelative.getString("id");
							String name = jsonRelative.getString("name");
							// Relatives go into their own model node, apart from the geographic
							// tree.
							relatives.getChildren().put(id, new GVLeaf(id, name));
						}
					}
					return true;
				}
			} else {  // error reading countries file
				return false;
			}
		} catch (JSONException e){
			error.append(e.getLocalizedMessage());
			e.printStackTrace();
			return false;
		}
	}

	// seek and read local Json file on internal storage
	private static String readJsonFromFile(Context context, String filename, ErrorWrapper error){
		String jsonResult = null;
		FileInputStream stream = null;
		try {
			// Files are looked up only in the app's internal files directory, by bare name.
			File internalStorageFile = new File(context.getFilesDir(), filename);
			stream =  new FileInputStream(internalStorageFile);
			FileChannel fileChannel = stream.getChannel();
			// The whole file is memory-mapped read-only from offset 0 to its current size, then
			// decoded with the platform default charset into one string.
			MappedByteBuffer mappedBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
			jsonResult = Charset.defaultCharset().decode(mappedBuffer).toString();
			stream.close();
		} catch (FileNotFoundException fnfe) {
			error.append(fnfe.getLocalizedMessage());
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			error.append(ioe.getLocalizedMessage());
			ioe.printStackTrace();
		} finally {
			try { if (stream != null) stream.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		// Null after any failure, which every caller above treats as a failed read.
		return jsonResult;
	}
}
