/*
 * Shows the privacy text in the same layout as the license page, with its button labelled to go
 * on. Like FLicenseAgreement, it expects its host to be ALicenseAgreement. The host's finish flag
 * hides the button on resume and makes back finish the host. Without the flag, the button calls
 * the host's nextActivity, which opens the user activity.
 */
package com.calvirel.geniusveg.controller.licenseagreement;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;

/**
 * Privacy Fragment
 * 
 */
public class FPrivacy extends FBase {

	private TextView titleTV;
	private TextView descriptionTV;
	private Button agreeB;

	public static FPrivacy newInstance() {
		FPrivacy fragment = new FPrivacy();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the license layout, so the view ids looked up below are the license ones.
		View view = inflater.inflate(R.layout.f_licenseagreement, container, false);

		titleTV = ((TextView) view.findViewById(R.id.licenseagreement_title_TV));
		descriptionTV = ((TextView) view.findViewById(R.id.licenseagreement_description_TV));
		agreeB = ((Button) view.findViewById(R.id.licenseagreement_agree_B));

		agreeB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {

					// With the flag set the host is finished directly; otherwise nextActivity
					// opens AUser.
					if (((ALicenseAgreement) getActivity()).getShouldFinishOnNextActivity()) {
						getActivity().finish();
					} else {
						((ABase) getActivity()).nextActivity();
					}

				}
			}
		});
		agreeB.setText(R.string.button_go_on);

		titleTV.setText(R.string.txt_privacy_title);
		descriptionTV.setText(Html.fromHtml(getString(R.string.txt_privacy_description)));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rechecked on each resume, since the host's flag can change with a new intent.
		if (getActivity() != null && ((ALicenseAgreement) getActivity()).getShouldFinishOnNextActivity()) {
			agreeB.setVisibility(View.INVISIBLE);
		} else {
			agreeB.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean backButtonPressed() {
		// Back finishes the host only when the flag is set; otherwise this returns false and does
		// nothing.
		if (((ALicenseAgreement) getActivity()).getShouldFinishOnNextActivity()) {
			getActivity().finish();
			return true;
		} else {
			return false;
		}
	}

}
