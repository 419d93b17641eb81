/*
 * Adapts a node's children to a platform single-choice dialog row, showing each leaf's name.
 */
package com.calvirel.geniusveg.controller.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvirel.geniusveg.model.geodata.GVLeaf;
import com.calvirel.geniusveg.model.geodata.GVNode;

/**
 * Single-choice list of a node's children, by name in getChildrenList(reversed) order.
 */
public class LANode extends ArrayAdapter<GVLeaf> {

    public LANode(Context context, GVNode node, boolean reversed) {
        super(context, android.R.layout.select_dialog_singlechoice, node.getChildrenList(reversed));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView fills the row with toString(), which GVLeaf does not override, so the name
        // overwrites it here.
        TextView row = (TextView)super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
