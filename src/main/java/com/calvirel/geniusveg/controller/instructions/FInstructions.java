/*
 * Steps through five instruction pages, numbered 0 to 4, each pairing a title string with an
 * image. Button clicks and back presses move index, and then updateUI redraws the title, image and
 * button state for that page. Moving past page 4 hands control to the hosting activity's
 * nextActivity, so what follows depends on that activity.
 */
package com.calvirel.geniusveg.controller.instructions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;

/**
 * Instructions Fragment
 * 
 */
public class FInstructions extends FBase implements View.OnClickListener {

	private TextView titleTV;
	private ImageView imageIV;
	private Button previousB;
	private Button nextB;

	/**
	 * Current page; newInstance starts it at 0, and the public updateUI(int) lets the activity
	 * reset it.
	 */
	private int index;

	public static FInstructions newInstance() {
		FInstructions fragment = new FInstructions();

		fragment.index = 0;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_instructions, container, false);

		titleTV = ((TextView) view.findViewById(R.id.instructions_title_TV));
		imageIV = ((ImageView) view.findViewById(R.id.instructions_image_IV));
		previousB = ((Button) view.findViewById(R.id.instructions_previous_B));
		previousB.setOnClickListener(this);
		// Only the previous button's visibility is set from index at creation; the title and image
		// are not set here.
		if (index <= 0) {
			previousB.setVisibility(View.INVISIBLE);
		} else {
			previousB.setVisibility(View.VISIBLE);
		}
		nextB = ((Button) view.findViewById(R.id.instructions_next_B));
		nextB.setOnClickListener(this);

		return view;
	}

	@Override
	public boolean backButtonPressed() {
		// Back steps one page. From page 2 it lands on 1 and redraws. From page 0, index becomes
		// -1 and false is returned without redrawing.
		index--;
		if (index < 0) {
			return false;
		} else {
			updateUI();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.instructions_previous_B:
			index--;
			// Clamped so that previous on page 0 redraws page 0 instead of reaching the default
			// case, which would call nextActivity.
			if (index < 0) {
				index = 0;
			}
			break;
		case R.id.instructions_next_B:
			index++;
			break;
		}

		updateUI();
	}

	public void updateUI(int index) {
		this.index = index;
		updateUI();
	}

	private void updateUI() {
		// Reset on every redraw because page 4 and the overflow case relabel this button to OK.
		nextB.setText(R.string.button_next);
		switch (index) {
		case 0:
			previousB.setVisibility(View.INVISIBLE);
			changeInstruction(R.string.txt_instructions_00, R.drawable.instruc_00);
			break;
		case 1:
			previousB.setVisibility(View.VISIBLE);
			changeInstruction(R.string.txt_instructions_01, R.drawable.instruc_01);
			break;
		case 2:
			changeInstruction(R.string.txt_instructions_02, R.drawable.instruc_02);
			break;
		case 3:
			changeInstruction(R.string.txt_instructions_03, R.drawable.instruc_03);
			break;
		case 4:
			changeInstruction(R.string.txt_instructions_04, R.drawable.instruc_04);
			nextB.setText(android.R.string.ok);
			break;
		// Reached when index passes 4; for example, next on page 4 makes it 5. Index is pulled
		// back to 4 and the activity moves on. Without an attached activity, index is left as it
		// is.
		default:
			if (getActivity() != null) {
				index = 4;
				nextB.setText(android.R.string.ok);
				((ABase) getActivity()).nextActivity();
			}
		}
	}

	private void changeInstruction(int title, int resourseID) {
		titleTV.setText(title);
		imageIV.setImageResource(resourseID);
	}

}
