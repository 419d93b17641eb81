/*
 * Shows the current user's favourite products in a list and opens the one tapped. onCreateView
 * inflates the shared list layout and binds a BAList adapter over the favourites held by the user
 * in the GVModel singleton. onActivityCreated sets the title through the hosting activity, and
 * onItemClick hands the chosen product to AProduct.addAndShowCurrentProduct, so the fragment must
 * be hosted by AProduct.
 */
package com.calvirel.geniusveg.controller.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.product.GVProduct;

/**
 * FFavourites is the user's favourite products fragment
 */
public class  FFavourites
        extends FBase
        implements AdapterView.OnItemClickListener {

    static int retainCounter = 1;

    private ListView listLV;

    private BAList adapter;

    public FFavourites() {
        //Empty but required
    }

    public static FFavourites newInstance() {

        FFavourites ff = new FFavourites();

        return ff;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.f_list, container, false);

        listLV = (ListView) view.findViewById(R.id.list_LV);

        // No delegate is passed here, unlike FSuggestions, so row selection is handled only by the
        // onItemClick listener registered below.
        adapter = new BAList(getActivity(), GVModel.sharedInstance().getUser().getFavourites(), BAList.BAListType.FAVOURITES, null);

        listLV.setAdapter(adapter);
        listLV.setOnItemClickListener(this);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // The title is set here through a cast of getActivity() to AProduct; any other host
        // activity would make the cast throw ClassCastException.
        super.onActivityCreated(savedInstanceState);

        //Set the title
        ((AProduct)getActivity()).setActionBarTitle(getResources().getString(R.string.title_favourites));

    }

    public boolean backButtonPressed(){
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // getActivity() is null once the fragment is detached, and the cast below would then lead
        // to a NullPointerException.
        if(getActivity()!= null){

            // position indexes the adapter's rows; a null item is skipped so nothing is shown.
            GVProduct theProduct = (GVProduct) adapter.getItem(position);

            if(theProduct != null)
                ((AProduct)getActivity()).addAndShowCurrentProduct(theProduct);
        }
    }
}
