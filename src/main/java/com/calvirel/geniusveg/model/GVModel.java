/*
 * Holds the app-wide model as one lazily created instance: the current GVUser plus two lazily
 * built GVNode trees, one for geographic data and one for relatives. The user is loaded once with
 * initUser and saved with persist, both using one private file whose layout is an int format
 * version followed by the serialized GVUser. On load, a version mismatch discards the stored data
 * and starts a fresh user. getUser returns null until initUser succeeds or setUser is called.
 */
package com.calvirel.geniusveg.model;

import android.content.Context;

import com.calvirel.geniusveg.model.geodata.GVNode;
import com.calvirel.geniusveg.model.product.GVProduct;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * GVModelo de datos
 *
 */
public class GVModel {
    private GVUser user = null;
    private GVNode geoData = null;
    
    /**
     * Written first in the file and compared on load; changing it makes every previously saved
     * user be replaced by a new empty GVUser.
     */
    private static int MODEL_VERSION = 1;
    /**
     * The fully qualified class name doubles as the file name in the app's private storage, so
     * renaming or moving this class means later loads find no file and start with an empty user.
     */
    private static String MODEL_FILE = GVModel.class.getName();

	private static GVModel instance;
    
    /**
     * Kept only in memory, like geoData: persist writes just the user, so neither node survives a
     * restart.
     */
    private GVNode relatives;
    
    public ArrayList<GVProduct> tempProducts;
    
    /**
     * Creates the instance on first call and hands back that same object on every later call.
     */
    public static GVModel sharedInstance() {
    	if (instance == null)
    		instance = new GVModel();
    	
    	return instance;
    }
    
    /**
     * Datos de provincia y distritos
     */
    public GVNode getGeoData() {
    	// Built on first access; after clearGeoData the next call returns a new empty node rather
    	// than the old data.
    	if (geoData == null) {
    		geoData = new GVNode();
    	}
		return geoData;
	}
    
    /**
     * Borrar datos de provincia y distritos
     */
    public void clearGeoData() {
    	geoData = null;
    }
    
    public GVNode getRelatives() {
    	if (relatives == null) {
    		relatives = new GVNode();
    	}
		return relatives;
	}
    
    public void clearRelatives() {
    	relatives = null;
    }
    
    private GVModel() {
	}
    
    /**
     * Inicializar datos del usuario
     */
    public boolean initUser(Context theContext) {
    	// Only loads when no user is in memory; once a user exists, later calls return true
    	// without touching the file.
    	if (user == null) {
    		FileInputStream streamIn = null;
			try {
				streamIn = theContext.openFileInput(MODEL_FILE);
			} catch (java.io.FileNotFoundException e1) {
				// With no saved file, it starts with an empty user and still reports success.
				user = new GVUser();
				return true;
			}
			ObjectInputStream objectinputstream = null;
			try {
				objectinputstream = new ObjectInputStream(streamIn);
			} catch (StreamCorruptedException e1) {
				// A header that is not a valid object stream leaves user null and returns false,
				// so a later call retries the load.
				e1.printStackTrace();
				try { streamIn.close(); } catch (IOException e2) { e2.printStackTrace(); }
				return false;
			} catch (IOException e1) {
				e1.printStackTrace();
				try { streamIn.close(); } catch (IOException e2) { e2.printStackTrace(); }
				return false;
			}
			int version;
			try {
				version = objectinputstream.readInt();
				// The int must be read before the object, matching the order persist writes them;
				// a different version drops the stored user for a new one without reading further.
				if (version != MODEL_VERSION) {
					user = new GVUser();
				}
				else
					user = (GVUser) objectinputstream.readObject();
			} catch (java.io.OptionalDataException e) {
				// Any read failure returns false with user still null; the finally block still
				// closes both streams.
				e.printStackTrace();
				return false;
			} catch (java.lang.ClassNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					objectinputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					streamIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	}
		return true;
    }
    
    /**
     * Persistir datos del usuario
     */
    public boolean persist(Context theContext) {
    	FileOutputStream streamOut = null;
		try {
			// MODE_PRIVATE opens the file for overwriting, so each call replaces the whole saved
			// user.
			streamOut = theContext.openFileOutput(MODEL_FILE, Context.MODE_PRIVATE);
		} catch (java.io.FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		ObjectOutputStream objectoutputstream = null;
		try {
			objectoutputstream = new ObjectOutputStream(streamOut);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			// Same order initUser reads back: version first, then the user object.
			objectoutputstream.writeInt(MODEL_VERSION);
			objectoutputstream.writeObject(user);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				objectoutputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
    }
    
    public GVUser getUser() {
		return user;
	}

	public void setUser(GVUser user) {
		this.user = user;
	}
}
