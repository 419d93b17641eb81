/*
 * A tree node that extends GVLeaf and keeps its children in a TreeMap keyed by string, so
 * getChildren iterates in key order, while getChildrenList returns a new list of the same children
 * sorted by name, ascending or descending.
 */
package com.calvirel.geniusveg.model.geodata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

public class GVNode extends GVLeaf {
	protected TreeMap<String, GVLeaf> children;

	public GVNode() {
		super();
		children = new TreeMap<String, GVLeaf>();
	}

	public GVNode(String id, String name) {
		super(id, name);
		children = new TreeMap<String, GVLeaf>();
	}

	public TreeMap<String, GVLeaf> getChildren() {
		return children;
	}
	public ArrayList<GVLeaf> getChildrenList(final boolean inverted) {
		ArrayList<GVLeaf> names = new ArrayList<GVLeaf>(children.values());
		Collections.sort(names, new Comparator<GVLeaf>() {
			@Override
			public int compare(GVLeaf lhs, GVLeaf rhs) {
				// The inverted flag swaps the operands, turning the ascending name order into
				// descending with no second sort.
				return (inverted)?(rhs.getName().compareTo(lhs.getName())):(lhs.getName().compareTo(rhs.getName()));
			}

		});
		return names;
	}
}
