/*
 * Shows the license agreement text, rendered from an HTML string resource, with an agree button.
 * The fragment reads the finish flag of its host, ALicenseAgreement. When the flag is set, the
 * button is hidden and back finishes the host. Otherwise, agreeing pushes FPrivacy on top. The
 * host must be ALicenseAgreement, since every read casts to it.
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
 * LicenseAgreement Fragment
 * 
 */
public class FLicenseAgreement extends FBase {

	private TextView titleTV;
	private TextView descriptionTV;
	private Button agreeB;

	public static FLicenseAgreement newInstance() {
		FLicenseAgreement fragment = new FLicenseAgreement();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_licenseagreement, container, false);

		titleTV = ((TextView) view.findViewById(R.id.licenseagreement_title_TV));
		descriptionTV = ((TextView) view.findViewById(R.id.licenseagreement_description_TV));
		agreeB = ((Button) view.findViewById(R.id.licenseagreement_agree_B));

		agreeB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {

					// With the flag set, agreeing finishes the host instead of moving on to the
					// privacy page.
					if (((ALicenseAgreement) getActivity()).getShouldFinishOnNextActivity()) {
						getActivity().finish();
					} else {
						((ABase) getActivity()).pushFragment(FPrivacy.newInstance(), FPrivacy.class.getName(), true);
					}

				}
			}
		});
		agreeB.setText(R.string.button_agree);

		titleTV.setText(R.string.txt_license_agreement_title);
		// Html.fromHtml turns the markup in the string resource into styled text for the view.
		descriptionTV.setText(Html.fromHtml(getString(R.string.txt_license_agreement_description)));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on each resume rather than once in onCreateView, since the host rereads its flag
		// on every new intent.
		if (getActivity() != null && ((ALicenseAgreement) getActivity()).getShouldFinishOnNextActivity()) {
			agreeB.setVisibility(View.INVISIBLE);
		} else {
			agreeB.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean backButtonPressed() {
		// With the flag clear this returns false and takes no action itself.
		if (((ALicenseAgreement) getActivity()).getShouldFinishOnNextActivity()) {
			getActivity().finish();
			return true;
		} else {
			return false;
		}
	}

}
