/*
 * Builds the rows of a product list in one of three modes, chosen once by the constructor's type
 * argument. The constructor takes its own copy of the products, and for recents it reverses the
 * order. `getView` inflates the suggestion layout or the shared favourites layout and fills in the
 * name and brand. Suggestion rows forward taps on their button to the delegate. Recents and
 * favourites rows instead show a star rating and a compatibility icon computed against the diet of
 * the shared model's current user.
 */
package com.calvirel.geniusveg.controller.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.product.GVProduct;

import java.util.ArrayList;

public class BAList extends BaseAdapter {

	/**
	 * Fixed for the adapter's lifetime: it decides both the row layout and whether the product
	 * order is reversed.
	 */
	public static enum BAListType {
		SUGGESTION,
		RECENTS,
		FAVOURITES
	}
	
	// Delegate
	public interface BAListDelegate {
		/**
		 * The index is the position in this adapter's own list, so for recents it counts from the
		 * most recent product, not from the caller's list.
		 */
		public void didSelectRowAtIndex(int index, GVProduct theProduct);
	}
	private BAListDelegate delegate;
	
	// Data
	private ArrayList<GVProduct> products;
	private BAListType listType;
	
	// Environment
	private Context context;
	
	/**
	 * The adapter keeps a new list object, so adding to or removing from the caller's list later
	 * does not change the rows until a new adapter is built.
	 */
	public BAList(Context context, ArrayList<GVProduct> products, BAListType type, BAListDelegate delegate) {
		this.context = context;
		this.listType = type;
		this.delegate = delegate;
		switch (listType) {
		case SUGGESTION:
		case FAVOURITES:
			this.products = new ArrayList<GVProduct>(products);
			break;
		case RECENTS:
			// Recents are stored reversed, e.g. the input [A, B, C] becomes [C, B, A].
			this.products = new ArrayList<GVProduct>(products.size());
			// Show recent products as last displayed first
			for (int i = products.size() - 1; i >= 0; i--)
				this.products.add(products.get(i));
			break;
		}
	}
	
	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the barcode's hash, so two products with the same barcode share an id.
		return products.get(position).getBarcode().hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Inflate a row only when there is no recycled view to reuse
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			switch (listType) {
			case SUGGESTION:
				convertView = inflater.inflate(R.layout.la_suggestion, parent, false);
				break;
			case RECENTS:
			case FAVOURITES:
				convertView = inflater.inflate(R.layout.la_favourites, parent, false);
				break;
			}
		}
		
		
		// A recycled view always comes from this same adapter, so it has the layout of this list
		// type and the ids looked up below exist in it.
		final GVProduct theProduct = products.get(position);
		switch (listType) {
		case SUGGESTION:
			((TextView)convertView.findViewById(R.id.list_title_TV)).setText(theProduct.getName().toUpperCase());
			((TextView)convertView.findViewById(R.id.list_brand_TV)).setText(theProduct.getBrand());
			((ImageButton)convertView.findViewById(R.id.list_goon_IB)).setFocusable(false);
			((ImageButton)convertView.findViewById(R.id.list_goon_IB)).setFocusableInTouchMode(false);
			((ImageButton)convertView.findViewById(R.id.list_goon_IB)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured position and product are those of the row when it was bound;
					// the delegate is optional and taps are ignored without one.
					if (delegate != null)
						delegate.didSelectRowAtIndex(position, theProduct);
				}
			});
			break;
		case RECENTS:
		case FAVOURITES:
			((TextView)convertView.findViewById(R.id.list_favourite_title_TV)).setText(theProduct.getName().toUpperCase());
			((TextView)convertView.findViewById(R.id.list_favourites_brand_TV)).setText(theProduct.getBrand());
			
			// Ratings
			((ImageView)convertView.findViewById(R.id.list_ratings_one_IV)).setImageResource(R.drawable.icon_ratings_empty);
			((ImageView)convertView.findViewById(R.id.list_ratings_two_IV)).setImageResource(R.drawable.icon_ratings_empty);
			((ImageView)convertView.findViewById(R.id.list_ratings_three_IV)).setImageResource(R.drawable.icon_ratings_empty);
			((ImageView)convertView.findViewById(R.id.list_ratings_four_IV)).setImageResource(R.drawable.icon_ratings_empty);
			((ImageView)convertView.findViewById(R.id.list_ratings_five_IV)).setImageResource(R.drawable.icon_ratings_empty);
			// Stars fill cumulatively, e.g. a rating of 3 passes the checks > 2, > 1 and > 0,
			// filling stars one to three and leaving four and five empty.
			int rating = theProduct.getRating();
			if (rating > 4) 
				((ImageView)convertView.findViewById(R.id.list_ratings_five_IV)).setImageResource(R.drawable.icon_ratings_filled);
			if (rating > 3) 
				((ImageView)convertView.findViewById(R.id.list_ratings_four_IV)).setImageResource(R.drawable.icon_ratings_filled);
			if (rating > 2)
				((ImageView)convertView.findViewById(R.id.list_ratings_three_IV)).setImageResource(R.drawable.icon_ratings_filled);
			if (rating > 1)
				((ImageView)convertView.findViewById(R.id.list_ratings_two_IV)).setImageResource(R.drawable.icon_ratings_filled);
			if (rating > 0)
				((ImageView)convertView.findViewById(R.id.list_ratings_one_IV)).setImageResource(R.drawable.icon_ratings_filled);
		
			
			// The compatibility icon is set only when a user with a diet exists.
			GVUser theUser = GVModel.sharedInstance().getUser();
			if (theUser != null)
				if (theUser.getDiet() != null)
					switch (theProduct.getCompatibility(theUser.getDiet())) {
					case COMPATIBLE:
						((ImageView)convertView.findViewById(R.id.list_compatibility_IV)).setImageResource(R.drawable.favourites_compatible);
						break;
					case TRACES_OF:
						((ImageView)convertView.findViewById(R.id.list_compatibility_IV)).setImageResource(R.drawable.favourites_tracesof);
						break;
					// Every result other than COMPATIBLE and TRACES_OF, including UNKNOWN, shows
					// the not-compatible icon.
					default:
						((ImageView)convertView.findViewById(R.id.list_compatibility_IV)).setImageResource(R.drawable.favourites_not_compatible);
						break;
					}
			break;
		}
		
		return convertView;
	}

}
