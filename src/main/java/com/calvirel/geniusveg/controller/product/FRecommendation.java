/*
 * Lets the user photograph four parts of a product (name, barcode, ingredients and weight) to
 * build a recommendation, then send it. Each picture button asks the hosting AProduct to launch
 * the camera for its GVRecommendationItem. updateView reads AProduct's current GVRecommendation to
 * mark which buttons already have an image and to show the send button only when isReady() is
 * true. Sending goes through AProduct.saveAndSendRecommendation and, on success, shows a toast and
 * pops this fragment. Pressing back discards the in-progress recommendation data. updateView uses
 * the buttons bound in onCreateView, so it must run after the view exists.
 */
package com.calvirel.geniusveg.controller.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.model.product.GVRecommendation;

public class FRecommendation
        extends FBase
        implements View.OnClickListener{

/**
 * The buttons are kept as fields because updateView changes their selected state and visibility
 * after creation.
 */
private Button nameB;
private Button barcodeB;
private Button ingredientsB;
private Button weightB;
private Button sendB;


    public FRecommendation() {
        //Empty but required
    }


    public static FRecommendation newInstance() {

        FRecommendation fs = new FRecommendation();

        return fs;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.f_recommendation, container, false);

        // All five IDs must exist in f_recommendation; a missing one makes findViewById return
        // null and the setOnClickListener call below throw.
        nameB = (Button)view.findViewById(R.id.recommendation_name_B);
        barcodeB = (Button)view.findViewById(R.id.recommendation_barcode_B);
        ingredientsB = (Button)view.findViewById(R.id.recommendation_ingredients_B);
        weightB = (Button)view.findViewById(R.id.recommendation_weight_B);
        sendB = (Button)view.findViewById(R.id.recommendation_send_B);

        // One listener serves all five buttons and tells them apart by view id in onClick.
        nameB.setOnClickListener(this);
        barcodeB.setOnClickListener(this);
        ingredientsB.setOnClickListener(this);
        weightB.setOnClickListener(this);
        sendB.setOnClickListener(this);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Set the title
        ((AProduct)getActivity()).setActionBarTitle(getResources().getString(R.string.title_recommendation));

        // Runs after onCreateView, so the button fields are already bound; updateView is
        // package-private, so other classes in this package can also refresh the buttons.
        updateView();
    }

    public boolean backButtonPressed(){

        // Backing out deletes the current recommendation data held by AProduct, so a later visit
        // starts with no images selected.
        if(getActivity() != null){

            ((AProduct)getActivity()).deleteCurrentRecommendationData();
        }

        return false;
    }

    @Override
    public void onClick(View v) {

        if(getActivity() != null){

            // The four picture cases differ only in the GVRecommendationItem passed, which tells
            // AProduct which image the photo belongs to.
            switch (v.getId()){
                case R.id.recommendation_name_B:

                    ((AProduct)getActivity()).dispatchTakePictureIntent(GVRecommendation.GVRecommendationItem.NAME);
                    break;

                case R.id.recommendation_barcode_B:

                    ((AProduct)getActivity()).dispatchTakePictureIntent(GVRecommendation.GVRecommendationItem.BARCODE);
                    break;

                case R.id.recommendation_ingredients_B:

                    ((AProduct)getActivity()).dispatchTakePictureIntent(GVRecommendation.GVRecommendationItem.INGREDIENTS);
                    break;

                case R.id.recommendation_weight_B:

                    ((AProduct)getActivity()).dispatchTakePictureIntent(GVRecommendation.GVRecommendationItem.WEIGHT);
                    break;

                case R.id.recommendation_send_B:
                    // The fragment is popped only when saving and sending reports true; on false
                    // nothing changes and the user stays on this screen.
                    if (((AProduct) getActivity()).saveAndSendRecommendation()){
                        Toast.makeText(getActivity(), R.string.feedback_recommendation_sent, Toast.LENGTH_SHORT).show();
                        ((ABase) getActivity()).popFragment();
                    }
                    break;
            }
        }
    }

    /**
     * This method marks each of the action buttons as selected when an image is set
     * for its item. Additionally the send button will be visible only when the
     * recommendation is ready, or hidden otherwise.
     */
    void updateView(){

        // A detached fragment has no activity to read the recommendation from, so the buttons are
        // left as they are.
        if(getActivity() != null){
            GVRecommendation theRecommendation = ((AProduct) getActivity()).getRecommendation();

            // A button shows as selected only when its image path is non-null and non-empty; the
            // same check is repeated for each item.
            nameB.setSelected(theRecommendation.getNameImagePath() != null && !theRecommendation.getNameImagePath().isEmpty());

            barcodeB.setSelected(theRecommendation.getBarcodeImagePath() != null && !theRecommendation.getBarcodeImagePath().isEmpty());

            ingredientsB.setSelected(theRecommendation.getIngredientsImagePath() != null && !theRecommendation.getIngredientsImagePath().isEmpty());

            weightB.setSelected(theRecommendation.getWeightImagePath() != null && !theRecommendation.getWeightImagePath().isEmpty());

            // INVISIBLE, unlike GONE, keeps the send button's layout space, so the other buttons
            // do not move when it appears.
            if(theRecommendation.isReady())
                sendB.setVisibility(View.VISIBLE);
            else
                sendB.setVisibility(View.INVISIBLE);

        }

    }

}
