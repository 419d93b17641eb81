/*
 * Lets the user pick a diet across two pages of a pager that is moved only by code. The chosen
 * diet lives in the host ADiet, not here. Every click ends with updateSelectedButton, which
 * redraws the highlighted button and the go-on button from that diet. Each diet button has a
 * description twin, and long-pressing either one crossfades it into the other. Picking Vegetarian
 * and pressing go-on clears the choice and opens page two instead of saving. Back on page two
 * clears the choice and returns to page one.
 */
package com.calvirel.geniusveg.controller.diet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.view.NonSwipeableViewPager;

public class FDiet extends FBase implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * The platform's medium animation time, in milliseconds, used for both halves of every
	 * crossfade.
	 */
	private int mCrossfadeDuration;
	private MPagerAdapter pageAdapter;

	private ScrollView pageOneSV;
	private ScrollView pageTwoSV;
	private Button veganB;
	private Button veganDescriptionB;
	private Button vegetarianB;
	private Button vegetarianDescriptionB;
	private Button pescatarianB;
	private Button pescatarianDescriptionB;
	private Button ovolactoVegetarianB;
	private Button ovolactoVegetarianDescriptionB;
	private Button lactoVegetarianB;
	private Button lactoVegetarianDescriptionB;
	private Button ovoVegetarianB;
	private Button ovoVegetarianDescriptionB;
	
	/**
	 * Visible only while the host holds a diet other than NONE; updateSelectedButton keeps it that
	 * way.
	 */
	private Button goOnB;
	private NonSwipeableViewPager viewPagerVP;

	public static FDiet newInstance()
	{
		FDiet fd = new FDiet();
		
		return (fd);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.f_diet, container, false);
		
		mCrossfadeDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

		pageOneSV = (ScrollView) v.findViewById(R.id.diet_pageone_SV);
		pageTwoSV = (ScrollView) v.findViewById(R.id.diet_pagetwo_SV);
		viewPagerVP = (NonSwipeableViewPager) v.findViewById(R.id.diet_pager_VP);

		pageAdapter = new MPagerAdapter(pageOneSV, pageTwoSV);
		viewPagerVP.setAdapter(pageAdapter);

		veganB = (Button) v.findViewById(R.id.diet_vegan_B);
		veganB.setOnClickListener(this);
		veganB.setOnLongClickListener(this);
		veganDescriptionB = (Button) v.findViewById(R.id.diet_vegan_description_B);
		veganDescriptionB.setOnClickListener(this);
		veganDescriptionB.setOnLongClickListener(this);

		vegetarianB = (Button) v.findViewById(R.id.diet_vegetarian_B);
		vegetarianB.setOnClickListener(this);
		vegetarianB.setOnLongClickListener(this);
		vegetarianDescriptionB = (Button) v.findViewById(R.id.diet_vegetarian_description_B);
		vegetarianDescriptionB.setOnClickListener(this);
		vegetarianDescriptionB.setOnLongClickListener(this);
		
		pescatarianB = (Button) v.findViewById(R.id.diet_pescatarian_B);
		pescatarianB.setOnClickListener(this);
		pescatarianB.setOnLongClickListener(this);
		pescatarianDescriptionB = (Button) v.findViewById(R.id.diet_pescatarian_description_B);
		pescatarianDescriptionB.setOnClickListener(this);
		pescatarianDescriptionB.setOnLongClickListener(this);

		ovolactoVegetarianB = (Button) v.findViewById(R.id.diet_ovolacto_vegetarian_B);
		ovolactoVegetarianB.setOnClickListener(this);
		ovolactoVegetarianB.setOnLongClickListener(this);
		ovolactoVegetarianDescriptionB = (Button) v.findViewById(R.id.diet_ovolacto_vegetarian_description_B);
		ovolactoVegetarianDescriptionB.setOnClickListener(this);
		ovolactoVegetarianDescriptionB.setOnLongClickListener(this);

		lactoVegetarianB = (Button) v.findViewById(R.id.diet_lacto_vegetarian_B);
		lactoVegetarianB.setOnClickListener(this);
		lactoVegetarianB.setOnLongClickListener(this);
		lactoVegetarianDescriptionB = (Button) v.findViewById(R.id.diet_lacto_vegetarian_description_B);
		lactoVegetarianDescriptionB.setOnClickListener(this);
		lactoVegetarianDescriptionB.setOnLongClickListener(this);
		
		ovoVegetarianB = (Button) v.findViewById(R.id.diet_ovo_vegetarian_B);
		ovoVegetarianB.setOnClickListener(this);
		ovoVegetarianB.setOnLongClickListener(this);
		ovoVegetarianDescriptionB = (Button) v.findViewById(R.id.diet_ovo_vegetarian_description_B);
		ovoVegetarianDescriptionB.setOnClickListener(this);
		ovoVegetarianDescriptionB.setOnLongClickListener(this);

		goOnB = (Button) v.findViewById(R.id.diet_go_on_B);
		goOnB.setOnClickListener(this);
		// Hidden first; updateSelectedButton shows it again if the host already holds a diet, for
		// example one passed in the intent.
		goOnB.setVisibility(View.INVISIBLE);
		// Assumes the host is ADiet, as is every other cast of getActivity here.
		updateSelectedButton(((ADiet) getActivity()).getUserDiet());
		
		return (v);
	}

	@Override
	public boolean backButtonPressed()
	{
		boolean result = false;
		
		// Index 1 is page two. On page one the method returns false, leaving back handling to the
		// host.
		if (viewPagerVP.getCurrentItem() == 1)
		{
			goOnB.setVisibility(View.INVISIBLE);
			((ADiet) getActivity()).setUserDiet(GVAllergy.NONE);
			updateSelectedButton(((ADiet) getActivity()).getUserDiet());
			
			viewPagerVP.setCurrentItem(0, true);
			
			result = true;
		}
		
		return (result);
	}

	/**
	 * A fixed two-page adapter over views that already exist. Position 1 gives page two and any
	 * other position gives page one, for example 0 gives pageOneV. No page is created or
	 * destroyed.
	 */
	public static class MPagerAdapter extends PagerAdapter
	{
		private View pageOneV;
		private View pageTwoV;

		public MPagerAdapter(View aPageOne, View aPageTwo)
		{
			pageOneV = aPageOne;
			pageTwoV = aPageTwo;
		}

	    @Override 
	    public Object instantiateItem(View collection, int position)
	    {
	    	return (position == 1 ? pageTwoV : pageOneV);
	    }

	    @Override
	    public int getCount()
	    {
	        return 2;
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object)
	    {
	        // A plain identity check works because instantiateItem returns the page view itself as
	        // its key.
	        return (view == object);
	    } 
	}

	/**
	 * Only the six diet buttons and their descriptions register for long clicks. Returning true
	 * for every id consumes the press, so no ordinary click fires after it.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		switch (v.getId())
		{
		case R.id.diet_vegan_B:
			crossfade(veganB, veganDescriptionB);
			break;
		
		case R.id.diet_vegan_description_B:
			crossfade(veganDescriptionB, veganB);
			break;
			
		case R.id.diet_vegetarian_B:
			crossfade(vegetarianB, vegetarianDescriptionB);
			break;
		
		case R.id.diet_vegetarian_description_B:
			crossfade(vegetarianDescriptionB, vegetarianB);
			break;
			
		case R.id.diet_pescatarian_B:
			crossfade(pescatarianB, pescatarianDescriptionB);
			break;
			
		case R.id.diet_pescatarian_description_B:
			crossfade(pescatarianDescriptionB, pescatarianB);
			break;

		case R.id.diet_ovolacto_vegetarian_B:
			crossfade(ovolactoVegetarianB, ovolactoVegetarianDescriptionB);
			break;

		case R.id.diet_ovolacto_vegetarian_description_B:
			crossfade(ovolactoVegetarianDescriptionB, ovolactoVegetarianB);
			break;
			
		case R.id.diet_lacto_vegetarian_B:
			crossfade(lactoVegetarianB, lactoVegetarianDescriptionB);
			break;

		case R.id.diet_lacto_vegetarian_description_B:
			crossfade(lactoVegetarianDescriptionB, lactoVegetarianB);
			break;
			
		case R.id.diet_ovo_vegetarian_B:
			crossfade(ovoVegetarianB, ovoVegetarianDescriptionB);
			break;

		case R.id.diet_ovo_vegetarian_description_B:
			crossfade(ovoVegetarianDescriptionB, ovoVegetarianB);
			break;
			
		default:
			break;
		}
		
		return (true);
	}
	
	@Override
	public void onClick(View v)
	{
		// Clicks that arrive while the fragment is detached are ignored.
		if (getActivity() != null)
		{
			switch (v.getId())
			{
			// On page one, Vegetarian only leads to page two, where a refined diet must be picked
			// before go-on saves anything. Any other diet goes to nextActivity, which persists it.
			case R.id.diet_go_on_B:
				// Vegetarian is refined on the second page
				if (((ADiet) getActivity()).getUserDiet() == GVAllergy.VEGETARIAN)
				{
					((ADiet) getActivity()).setUserDiet(GVAllergy.NONE);
					goOnB.setVisibility(View.INVISIBLE);
					viewPagerVP.setCurrentItem(1, true);
				}
				else
				{
					if (getActivity() != null)
					{
						((ABase) getActivity()).nextActivity();
					}
				}
				break;
				
			// Diet buttons only record the choice in the host; the highlight and go-on are redrawn
			// by the call after the switch.
			case R.id.diet_vegan_B:
				((ADiet) getActivity()).setUserDiet(GVAllergy.VEGAN);
				break;
			
			// Tapping a description flips it back to its diet button. Tapping a diet button does
			// not flip it, which takes a long press.
			case R.id.diet_vegan_description_B:
				crossfade(veganDescriptionB, veganB);
				break;
				
			case R.id.diet_vegetarian_B:
				((ADiet) getActivity()).setUserDiet(GVAllergy.VEGETARIAN);
				break;
			
			case R.id.diet_vegetarian_description_B:
				crossfade(vegetarianDescriptionB, vegetarianB);
				break;
				
			case R.id.diet_pescatarian_B:
				((ADiet) getActivity()).setUserDiet(GVAllergy.PESCATARIAN);
				break;
				
			case R.id.diet_pescatarian_description_B:
				crossfade(pescatarianDescriptionB, pescatarianB);
				break;
				
			case R.id.diet_ovolacto_vegetarian_B:
				((ADiet) getActivity()).setUserDiet(GVAllergy.OVO_LACTO_VEGETARIAN);
				break;

			case R.id.diet_ovolacto_vegetarian_description_B:
				crossfade(ovolactoVegetarianDescriptionB, ovolactoVegetarianB);
				break;

			case R.id.diet_lacto_vegetarian_B:
				((ADiet) getActivity()).setUserDiet(GVAllergy.LACTO_VEGETARIAN);
				break;

			case R.id.diet_lacto_vegetarian_description_B:
				crossfade(lactoVegetarianDescriptionB, lactoVegetarianB);
				break;

			case R.id.diet_ovo_vegetarian_B:
				((ADiet) getActivity()).setUserDiet(GVAllergy.OVO_VEGETARIAN);
				break;

			case R.id.diet_ovo_vegetarian_description_B:
				crossfade(ovoVegetarianDescriptionB, ovoVegetarianB);
				break;

			default:
				break;
			}
			
			// This also runs after go-on. In the Vegetarian case the diet is now NONE, so all
			// buttons are cleared and go-on stays hidden on page two.
			updateSelectedButton(((ADiet) getActivity()).getUserDiet());
		}
	}
	
	/**
	 * Called from ADiet.onNewIntent after the host has re-read its diet. It jumps to page one
	 * without animation and redraws from that diet.
	 */
	public void reset()
	{
		goOnB.setVisibility(View.INVISIBLE);
		
		viewPagerVP.setCurrentItem(0, false);
		
		updateSelectedButton(((ADiet) getActivity()).getUserDiet());
	}

	/**
	 * All six highlights are cleared first, so at most one is ever selected. NONE, or any value
	 * not listed, returns early with go-on hidden. Every listed diet falls through to show go-on.
	 * For example, PESCATARIAN selects pescatarianB and makes go-on visible.
	 */
	private void updateSelectedButton(GVAllergy selectedDiet)
	{
		veganB.setSelected(false);
		vegetarianB.setSelected(false);
		ovolactoVegetarianB.setSelected(false);
		lactoVegetarianB.setSelected(false);
		ovoVegetarianB.setSelected(false);
		pescatarianB.setSelected(false);
		
		switch (selectedDiet)
		{
		case VEGAN:
			veganB.setSelected(true);
			break;
			
		case VEGETARIAN:
			vegetarianB.setSelected(true);
			break;
			
		case OVO_LACTO_VEGETARIAN:
			ovolactoVegetarianB.setSelected(true);
			break;

		case LACTO_VEGETARIAN:
			lactoVegetarianB.setSelected(true);
			break;
			
		case OVO_VEGETARIAN:
			ovoVegetarianB.setSelected(true);
			break;
			
		case PESCATARIAN:
			pescatarianB.setSelected(true);
			break;
			
		case NONE:
		default:
			goOnB.setVisibility(View.INVISIBLE);
			return;
		}
		
		goOnB.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Swaps two views in place: the destination fades in from transparent while the source fades
	 * out and is then removed from layout.
	 */
	private void crossfade(final View source, final View destination)
	{
		// Alpha is set to 0 before the view is made visible, so it does not flash at full opacity.
		destination.setAlpha(0f);
		destination.setVisibility(View.VISIBLE);

		destination.animate()
		.alpha(1f)
		.setDuration(mCrossfadeDuration)
		.setListener(null);

		source.animate()
		.alpha(0f)
		.setDuration(mCrossfadeDuration)
		.setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// GONE rather than INVISIBLE, so the hidden twin takes no space and the
				// destination sits where the source was.
				source.setVisibility(View.GONE);
			}
		});
	}
}
