package com.calvirel.geniusveg.controller.introduction;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;

/**
 * Introduction SplashScreen Fragment
 * 
 */
public class FSplashScreen extends FBase {

	private Handler handler;

	public static FSplashScreen newInstance() {
		FSplashScreen splashScreen = new FSplashScreen();
		return splashScreen;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_splashscreen, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getActionBar().hide();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new delayed push is posted on every onResume and removed on pause, so only one is ever
		// pending. The activity check skips the push once the fragment is detached.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					((ABase) getActivity()).pushFragment(FWelcome.newInstance(), FWelcome.class.getName(), true);
				}
			}
		}, 3000L);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean backButtonPressed() {
		// The back key is consumed and ignored while the splash screen shows.
		return true;
	}

}
