/*
 * Shows the host activity's current product judged against the current user's diet, and lets the
 * user rate it, toggle it as a favourite, send a recommendation and share it. The host must be an
 * `AProduct`, because every method casts `getActivity()` to it to read the product and to forward
 * actions. `onCreateView` binds the widgets, registers this fragment as their single click
 * listener and calls `updateView`. `onClick` then dispatches on the view id, changes the user in
 * the shared `GVModel`, persists the model and notifies the activity. The share menu item calls
 * back into `share`, which also delegates to the activity.
 */
package com.calvirel.geniusveg.controller.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.product.GVProduct;
import com.calvirel.geniusveg.model.product.GVRatings;
import com.calvirel.geniusveg.view.GVShareActionProvider;

/**
 * Compatibility fragment controller
 */
public class FCompatibility extends FBase implements View.OnClickListener, GVShareActionProvider.GVShareActionProviderListener {
	static int retainCounter =1 ;
	
	private TextView titleTV;
	private FrameLayout compatibilityFL;
	private ImageView compatibilityIV;
	private TextView compatibilityTV;
	private TextView descriptionTV;
	private ImageView dietIV;
	private Button suggestionsB;
	private TextView ingredientsTV;
	private TextView incompatibleIngredientsTitleTV;
	private TextView incompatibleIngredientsDescriptionTV;
	private ImageButton ratingsOneIB;
	private ImageButton ratingsTwoIB;
	private ImageButton ratingsThreeIB;
	private ImageButton ratingsFourIB;
	private ImageButton ratingsFiveIB;
	private Button favouritesB;
	private EditText suggestionET;
	private ImageButton sendSuggestionIB;
	
	/**
	 * No arguments are stored; the product is always read from the host activity when needed.
	 */
	public static FCompatibility newInstance() {
		FCompatibility fc = new FCompatibility();
		return fc;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this call the fragment's `onCreateOptionsMenu` would not be invoked and no share
		// item would appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_compatibility, container, false);
		
		titleTV = (TextView)view.findViewById(R.id.compa_product_title_TV);
		compatibilityFL = (FrameLayout)view.findViewById(R.id.compa_compatibility_FL);
		compatibilityIV = (ImageView)view.findViewById(R.id.compa_compatibility_IV);
		descriptionTV = (TextView)view.findViewById(R.id.compa_description_description_TV);
		compatibilityTV = (TextView)view.findViewById(R.id.compa_compatibility_title_TV);
		dietIV = (ImageView)view.findViewById(R.id.compa_diet_IV);
		suggestionsB = (Button)view.findViewById(R.id.compa_suggestions_B);
		ingredientsTV = (TextView)view.findViewById(R.id.compa_label_description_TV);
		incompatibleIngredientsTitleTV = (TextView)view.findViewById(R.id.compa_ingredients_incompatible_title_TV);
		incompatibleIngredientsDescriptionTV = (TextView)view.findViewById(R.id.compa_ingredients_incompatible_description_TV);
		ratingsOneIB = (ImageButton)view.findViewById(R.id.compa_ratings_one_IB);
		ratingsTwoIB = (ImageButton)view.findViewById(R.id.compa_ratings_two_IB);
		ratingsThreeIB = (ImageButton)view.findViewById(R.id.compa_ratings_three_IB);
		ratingsFourIB = (ImageButton)view.findViewById(R.id.compa_ratings_four_IB);
		ratingsFiveIB = (ImageButton)view.findViewById(R.id.compa_ratings_five_IB);
		favouritesB = (Button)view.findViewById(R.id.compa_favourites_B);
		suggestionET = (EditText)view.findViewById(R.id.compa_suggestion_ET);
		sendSuggestionIB = (ImageButton)view.findViewById(R.id.compa_suggestion_IB);
		
		suggestionsB.setOnClickListener(this);
		ratingsOneIB.setOnClickListener(this);
		ratingsTwoIB.setOnClickListener(this);
		ratingsThreeIB.setOnClickListener(this);
		ratingsFourIB.setOnClickListener(this);
		ratingsFiveIB.setOnClickListener(this);
		favouritesB.setOnClickListener(this);
		sendSuggestionIB.setOnClickListener(this);
		
		// The views are filled before being returned; `updateView` does nothing if no activity is
		// attached yet.
		updateView();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((AProduct)getActivity()).setActionBarTitle(getResources().getString(R.string.title_compatibility));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.m_share, menu);
		
		MenuItem item = menu.findItem(R.id.menu_item_share);
        GVShareActionProvider shareProvider = (GVShareActionProvider)item.getActionProvider();
        if (shareProvider != null){
        	// Registering this fragment makes the provider call `share` when a social target is
        	// chosen.
        	shareProvider.listener = this;
        }
	}
	
	/**
	 * Redraws everything from the model. It returns silently if there is no activity, no user or
	 * no current product, and leaves the widgets unchanged in that case.
	 */
	public void updateView() {
		if (getActivity() != null) {
			GVUser theUser = GVModel.sharedInstance().getUser();
			if (theUser != null) {
				GVProduct theProduct = ((AProduct)getActivity()).getCurrentProduct();
				if (theProduct != null) {
					titleTV.setText(theProduct.getName().toUpperCase());
					descriptionTV.setText(theProduct.getDescription() + "\n" + theProduct.getBarcode() + "\n" + theProduct.getBrand());
					ingredientsTV.setText(theProduct.getIngredients());
					
					// There is no default branch, so a diet not listed here leaves the diet icon
					// as it was.
					switch (theUser.getDiet()) {
					case VEGAN:
						dietIV.setImageResource(R.drawable.icon_vegan);
						break;
					case VEGETARIAN:
						dietIV.setImageResource(R.drawable.icon_vegetarian);
						break;
					case OVO_LACTO_VEGETARIAN:
						dietIV.setImageResource(R.drawable.icon_vegetarian_ovolacto);
						break;
					case LACTO_VEGETARIAN:
						dietIV.setImageResource(R.drawable.icon_vegetarian_lacto);
						break;
					case OVO_VEGETARIAN:
						dietIV.setImageResource(R.drawable.icon_vegetarian_ovo);
						break;
					case PESCATARIAN:
						dietIV.setImageResource(R.drawable.icon_pescatarian);
						break;
					}
					
					// The visibility of the ingredient widgets is set in every branch, because the
					// same views may have been hidden or shown by an earlier call.
					switch (theProduct.getCompatibility(theUser.getDiet())) {
					case COMPATIBLE:
						compatibilityFL.setBackgroundColor(getResources().getColor(R.color.background_compatibility_green));
						compatibilityIV.setImageResource(R.drawable.compatibility_ok);
						compatibilityTV.setText(R.string.txt_compatible_yes_title);
						suggestionsB.setText(R.string.button_find_alike);
						incompatibleIngredientsTitleTV.setVisibility(View.GONE);
						incompatibleIngredientsDescriptionTV.setVisibility(View.GONE);
						break;
					case TRACES_OF:
						compatibilityFL.setBackgroundColor(getResources().getColor(R.color.background_compatibility_yellow));
						compatibilityIV.setImageResource(R.drawable.compatibility_unknown);
						compatibilityTV.setText(R.string.txt_compatible_tracesof_title);
						suggestionsB.setText(R.string.button_find_alternatives);
						incompatibleIngredientsTitleTV.setVisibility(View.VISIBLE);
						incompatibleIngredientsTitleTV.setText(R.string.txt_ingredients_tracesof_title);
						incompatibleIngredientsDescriptionTV.setVisibility(View.VISIBLE);
						// The ingredients are joined with commas and the trailing ", " is cut off,
						// e.g. ["milk", "egg"] gives "milk, egg, ", which becomes "milk, egg"; an
						// empty list stays "".
						String faultyIngredients = "";
						for (String anIngredient : theProduct.getFaultyIngredients())
							faultyIngredients += anIngredient + ", ";
						if (faultyIngredients.length() > 2)
							faultyIngredients = faultyIngredients.substring(0, faultyIngredients.length() - 2);
						incompatibleIngredientsDescriptionTV.setText(faultyIngredients);
						
						break;
					case INCOMPATIBLE:
					// UNKNOWN is presented exactly like INCOMPATIBLE: red background, fail icon
					// and the incompatible-ingredients title.
					case UNKNOWN:
						compatibilityFL.setBackgroundColor(getResources().getColor(R.color.background_compatibility_red));
						compatibilityIV.setImageResource(R.drawable.compatibility_fail);
						compatibilityTV.setText(R.string.txt_compatible_no_title);
						suggestionsB.setText(R.string.button_find_alternatives);
						incompatibleIngredientsTitleTV.setVisibility(View.VISIBLE);
						incompatibleIngredientsTitleTV.setText(R.string.txt_ingredients_incompatible_title);
						incompatibleIngredientsDescriptionTV.setVisibility(View.VISIBLE);
						String faultyIngredients2 = "";
						for (String anIngredient : theProduct.getFaultyIngredients())
							faultyIngredients2 += anIngredient + ", ";
						if (faultyIngredients2.length() > 2)
							faultyIngredients2 = faultyIngredients2.substring(0, faultyIngredients2.length() - 2);
						incompatibleIngredientsDescriptionTV.setText(faultyIngredients2);
						break;
					}
					
					if (theUser.isFavourite(theProduct))
						favouritesB.setText(R.string.button_remove_from_favourites);
					else
						favouritesB.setText(R.string.button_add_to_favourites);
					
					// Stars are redrawn last, from the product's own rating.
					updateRatingsView(theProduct);
				}
			}
		}
	}

	@Override
	public boolean backButtonPressed() {
		((AProduct)getActivity()).removeCurrentProduct();
		return false;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored unless an activity, a user and a current product all exist.
		if (getActivity() != null) {
			GVUser theUser = GVModel.sharedInstance().getUser();
			if (theUser != null) {
				GVProduct theProduct = ((AProduct)getActivity()).getCurrentProduct();
				if (theProduct != null)
					switch (v.getId()) {
					case R.id.compa_suggestions_B:
						((AProduct)getActivity()).requestSuggestions();
						break;
					// Each star button passes its position, 1 to 5, as the new rating.
					case R.id.compa_ratings_one_IB:
						updateRatingsModel(theUser, theProduct, 1);
						break;
					case R.id.compa_ratings_two_IB:
						updateRatingsModel(theUser, theProduct, 2);
						break;
					case R.id.compa_ratings_three_IB:
						updateRatingsModel(theUser, theProduct, 3);
						break;
					case R.id.compa_ratings_four_IB:
						updateRatingsModel(theUser, theProduct, 4);
						break;
					case R.id.compa_ratings_five_IB:
						updateRatingsModel(theUser, theProduct, 5);
						break;
					case R.id.compa_favourites_B:
						// Acts as a toggle. The label is flipped and the model is persisted in
						// both directions, but the activity's `sendFavourite` is called only when
						// a favourite is added.
						if (theUser.isFavourite(theProduct)) {
							theUser.removeFromFavourites(theProduct);
							favouritesB.setText(R.string.button_add_to_favourites);
							GVModel.sharedInstance().persist(getActivity());
						} else {
							theUser.addFavourite(theProduct);
							favouritesB.setText(R.string.button_remove_from_favourites);
							GVModel.sharedInstance().persist(getActivity());
							
							((AProduct)getActivity()).sendFavourite();
						}
						break;
					case R.id.compa_suggestion_IB:
						// The text is trimmed, so input made only of whitespace counts as empty
						// and shows the error toast.
						String recommendationText = validateSuggestion();
						if (recommendationText != null && !recommendationText.isEmpty()) {
							suggestionET.setText("");
							// The field and button are disabled after one send, and nothing in
							// this class enables them again.
							suggestionET.setEnabled(false);
							sendSuggestionIB.setEnabled(false);
							
							((AProduct)getActivity()).sendRecommendation(theProduct, recommendationText);
							
							Toast.makeText(getActivity(), R.string.feedback_recommendation_sent, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), R.string.error_recommendation_empty_text, Toast.LENGTH_SHORT).show();
						}
						break;
					}
			}
		}
	}
	
	/**
	 * Updates the rating model
	 */
	private void updateRatingsModel(GVUser theUser, GVProduct theProduct, int rating) {
		// The user's rating is stored under the barcode, so a product without a barcode cannot be
		// rated and the click does nothing.
		if (theProduct.getBarcode() != null && !theProduct.getBarcode().isEmpty() ) {
			GVRatings aRating = new GVRatings(rating);
			// The value is written to both the product and the user's barcode-keyed ratings. It is
			// then persisted and the stars are redrawn before the activity is told to send it.
			theProduct.setRating(aRating.getRatings());
			theUser.setRating(theProduct.getBarcode(), aRating);
			GVModel.sharedInstance().persist(getActivity());
			updateRatingsView(theProduct);
			
			((AProduct)getActivity()).sendRating();
		}
	}

	/**
	 * Updates the ratings view to the proper rating value
	 */
	private void updateRatingsView(GVProduct theProduct) {
		// Ratings
		ratingsOneIB.setSelected(false);
		// Buttons are cleared before being selected, so lowering a rating deselects the higher
		// stars; e.g. a rating of 4 selects stars one to four and leaves five cleared.
		ratingsTwoIB.setSelected(false);
		ratingsThreeIB.setSelected(false);
		ratingsFourIB.setSelected(false);
		ratingsFiveIB.setSelected(false);
		if (theProduct.getRating() > 4) ratingsFiveIB.setSelected(true);
		if (theProduct.getRating() > 3) ratingsFourIB.setSelected(true);
		if (theProduct.getRating() > 2) ratingsThreeIB.setSelected(true);
		if (theProduct.getRating() > 1) ratingsTwoIB.setSelected(true);
		if (theProduct.getRating() > 0) ratingsOneIB.setSelected(true);
	}
	
	/**
	 * Validates text field
	 * @return String content of the text field, trimmed
	 */
	private String validateSuggestion() {
		// Returns an empty string, never null, when the field is blank.
		return suggestionET.getText().toString().trim();
	}

	@Override
	public void share(GVShareActionProvider.ShareSocial social) {
		// Sharing is ignored when the fragment is detached, since the activity does the work.
		if (getActivity() != null)
			((AProduct)getActivity()).shareAction(social);
	}
}
