/*
 * Shows the current user's recently viewed products in a list and opens the one tapped.
 * onCreateView binds a BAList adapter in RECENTS mode over the user's recents from the GVModel
 * singleton. onActivityCreated sets the title through the hosting AProduct, and a row tap passes
 * the product to AProduct.addAndShowCurrentProduct.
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
 * FRecents is the user's recents fragment
 */
public class  FRecents
        extends FBase
        implements AdapterView.OnItemClickListener {

    static int retainCounter = 1;

    private ListView listLV;

    private BAList adapter;

    public FRecents() {
        //Empty but required
    }

    public static FRecents newInstance() {

        FRecents fr = new FRecents();

        return fr;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.f_list, container, false);

        listLV = (ListView) view.findViewById(R.id.list_LV);

        // The list is built from the recents collection obtained at view creation; no delegate is
        // passed, so taps reach only onItemClick.
        adapter = new BAList(getActivity(), GVModel.sharedInstance().getUser().getRecents(), BAList.BAListType.RECENTS, null);

        listLV.setAdapter(adapter);
        listLV.setOnItemClickListener(this);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // Casting getActivity() to AProduct requires this fragment to be hosted by AProduct.
        super.onActivityCreated(savedInstanceState);

        //Set the title
        ((AProduct)getActivity()).setActionBarTitle(getResources().getString(R.string.title_recents));

    }

    public boolean backButtonPressed(){
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A detached fragment has no activity, so the click is ignored rather than cast and
        // dereferenced.
        if(getActivity()!= null){

            // A null product at the given position leaves the screen unchanged.
            GVProduct theProduct = (GVProduct) adapter.getItem(position);

            if(theProduct != null)
                ((AProduct)getActivity()).addAndShowCurrentProduct(theProduct);

        }
    }

}
