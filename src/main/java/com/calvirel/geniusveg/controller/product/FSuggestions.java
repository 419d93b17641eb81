/*
 * Shows the alternative products that the hosting AProduct holds as its last suggestions, or a
 * feedback text when there are none. Unlike the favourites and recents lists, the adapter is
 * created in onActivityCreated, because the data comes from the activity. The fragment also
 * registers itself as the BAList delegate, so a selection can arrive through onItemClick or
 * didSelectRowAtIndex, and both open the product through AProduct.addAndShowCurrentProduct.
 * Pressing back tells AProduct to drop its current suggestions.
 */
package com.calvirel.geniusveg.controller.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.model.product.GVProduct;

import java.util.ArrayList;

/**
 * FSuggestions is the suggestions fragment
 */
public class  FSuggestions
        extends FBase
        implements AdapterView.OnItemClickListener,
        BAList.BAListDelegate {

    static int retainCounter = 1;

    private ListView listLV;
    private TextView feedbackTV;

    private BAList adapter;

    public FSuggestions() {
        //Empty but required
    }

    public static FSuggestions newInstance() {

        FSuggestions fs = new FSuggestions();

        return fs;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.f_list, container, false);

        // The feedback view is looked up together with the list because onActivityCreated shows
        // exactly one of the two.
        listLV = (ListView) view.findViewById(R.id.list_LV);
        feedbackTV = (TextView) view.findViewById(R.id.list_feedback_TV);

        // The click listener is set before any adapter exists; when there are no suggestions the
        // adapter is never set, and the list has no rows to click.
        listLV.setOnItemClickListener(this);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Set the title
        ((AProduct)getActivity()).setActionBarTitle(getResources().getString(R.string.title_alternative_products));

        // The suggestions come from the hosting activity rather than the user model, so the cast
        // to AProduct must succeed.
        ArrayList<GVProduct> suggestions = ((AProduct)getActivity()).getLastSuggestions();

        // A null or empty list falls to the else branch; for example, zero suggestions shows the
        // feedback text and hides the list.
        if(suggestions != null && suggestions.size() > 0){

            // The fragment is passed as the BAListDelegate so that BAList can report row
            // selections through didSelectRowAtIndex.
            adapter = new BAList(getActivity(), suggestions, BAList.BAListType.SUGGESTION, this);

            listLV.setAdapter(adapter);

            // Exactly one of the list and the feedback text is visible; INVISIBLE keeps the hidden
            // view's layout space.
            listLV.setVisibility(View.VISIBLE);
            feedbackTV.setVisibility(View.INVISIBLE);

        }else{

            listLV.setVisibility(View.INVISIBLE);
            feedbackTV.setVisibility(View.VISIBLE);
        }

    }

    //When back is pressed remove suggestions list reference
    public boolean backButtonPressed(){

        ((AProduct)getActivity()).removeCurrentSuggestions();

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(getActivity()!= null){

            // Clicks only come from rows, which exist only after onActivityCreated set an adapter,
            // so adapter is non-null here.
            GVProduct theProduct = (GVProduct) adapter.getItem(position);

            if(theProduct != null)
                ((AProduct)getActivity()).addAndShowCurrentProduct(theProduct);
        }
    }

    @Override
    public void didSelectRowAtIndex(int index, GVProduct theProduct) {

        // Same result as onItemClick, but the product comes directly from the delegate callback
        // instead of an adapter lookup.
        if(getActivity() != null && theProduct != null)
            ((AProduct)getActivity()).addAndShowCurrentProduct(theProduct);
    }
}
