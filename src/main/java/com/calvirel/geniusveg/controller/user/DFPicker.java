/*
 * Single-choice dialog that lists the children of a GVNode through an LANode adapter and serves
 * every user-data field named in PickerItem. The caller must call init before showing it, because
 * onCreateDialog builds the list from the adapter, title and checked position that init stores.
 * Tapping a row only records checkedItemPosition. OK sends the field, the leaf at that position
 * and the position to the listener, while Cancel sends nothing.
 */
package com.calvirel.geniusveg.controller.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calvirel.geniusveg.model.geodata.GVLeaf;
import com.calvirel.geniusveg.model.geodata.GVNode;

/*******************************************************
 * DialogFragment for UserData country / province / municipality / age / sex / relatives values
 */

public class DFPicker extends DialogFragment
{

    /**
     * Tags each result with its field, since one listener handles all six pickers.
     */
    public enum PickerItem { COUNTRY, PROVINCE, MUNICIPALITY, AGE, SEX, RELATIVES }

    /*****************************************************************************
     *  Communication Interface
     */
    public interface FPickerListener
    {
        void onItemSelected(PickerItem picker, GVLeaf gvl, int position);
    }

    /*****************************************************************************
     *  Fields
     */
    private FPickerListener listener;

    private PickerItem pickerItem;
    private GVNode theNode;
    private String title;
    private LANode nodeLA;

    /**
     * Starts as the caller's saved selection, where -1 means none, then follows each row tap. OK
     * reports whatever it holds.
     */
    private int checkedItemPosition;

    /*****************************************************************************
     *  Constructor
     */
    public DFPicker() {}
    /**
     * The reversed flag is passed unchanged to LANode; FUserData sets it only for the birth-year
     * list.
     */
    public void init(Context context, PickerItem item, GVNode node,
                     String title, int checkedItemPosition, boolean reversed,
                     FPickerListener listener)
    {
        this.pickerItem = item;
        this.theNode = node;
        this.title = title;
        this.checkedItemPosition = checkedItemPosition;
        this.listener = listener;

        nodeLA = new LANode(context, theNode, reversed);
    }

    /*****************************************************************************
     *  DialogFragment
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        // The saved position preselects a row; with -1 no row starts checked.
        builder.setSingleChoiceItems(nodeLA, checkedItemPosition,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkedItemPosition = which;
                }
            });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener == null) return;
                    if(nodeLA == null) return;
                    // If no row was checked, position -1 yields a null leaf. FUserData then
                    // changes no field but still rechecks whether the form is complete.
                    listener.onItemSelected(
                            pickerItem,
                            (checkedItemPosition >= 0)?
                                nodeLA.getItem(checkedItemPosition):null,
                            checkedItemPosition);
                }
            });

        return builder.create();
    }
}
