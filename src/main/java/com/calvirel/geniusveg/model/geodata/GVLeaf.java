package com.calvirel.geniusveg.model.geodata;

/**
 * A named entry of the geographic or household data, identified by its id string.
 */
public class GVLeaf {
	protected String id;
	protected String name;

	public GVLeaf() {
		super();
	}

	public GVLeaf(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
