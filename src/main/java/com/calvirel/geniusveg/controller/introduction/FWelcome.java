/*
 * Welcome page of the introduction, shown after the splash with the action bar visible again and
 * titled. Its start button calls the host's nextActivity. Back presses either finish the host or
 * call its mFinish, depending on the host's finish flag.
 */
package com.calvirel.geniusveg.controller.introduction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;

/**
 * Introduction Welcome Fragment
 * 
 */
public class FWelcome extends FBase {

	public static FWelcome newInstance() {
		FWelcome welcome = new FWelcome();
		return welcome;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_welcome, container, false);

		view.findViewById(R.id.intro_start_B).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards against a click arriving after the fragment is detached.
				if (getActivity() != null) {
					((ABase) getActivity()).nextActivity();
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getActionBar().show();
		getActivity().getActionBar().setTitle(R.string.title_introduction);
	}

	@Override
	public boolean backButtonPressed() {
		if (getActivity() != null) {
			// With AIntroduction as host this flag is always false, so the mFinish branch runs.
			if (((AIntroduction) getActivity()).getShouldFinishOnNextActivity()) {
				getActivity().finish();
			} else {
				((ABase) getActivity()).mFinish();
			}
		}

		// True is returned in every case, including when no activity is attached.
		return true;
	}
}
