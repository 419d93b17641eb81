/*
 * Runs the user-data screen and loads cumulative data through the foreground service while the
 * form is shown. onCreate pushes the FUserData form and calls requestCumulativeData, which shows
 * the progress overlay and starts GVForegroundService with the cumulative-data action. The service
 * reports back as broadcasts of that same action, which addBroadcastFilters registers and
 * onBroadcastReceived handles. A failure opens DFNoConnection, whose retry starts the request
 * again, and success hands control to the form's onDataReady. nextActivity is called by the form
 * once the user data is saved.
 */
package com.calvirel.geniusveg.controller.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.instructions.AInstructions;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.service.GVForegroundService;

public class AUser extends ABase implements DFNoConnection.DFNoConnectionListener {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        actionBar.setTitle(R.string.title_introduction);
        // A recreated activity gets its form back from the fragment manager.
        if (b == null)
            pushFragment(FUserData.newInstance(), FUserData.class.getName(), true);
        // The request starts only after the form fragment is pushed, so a completion broadcast can
        // find that fragment by name. It runs again on recreation, which rebuilds the form blank.
        requestCumulativeData();
    }

    @Override
    public boolean shouldInitUser() {
        return true;
    }

    /**
     * Nothing comes back from this call: the outcome arrives only as broadcasts. A retry simply
     * starts another request while the overlay is shown again.
     */
    public void requestCumulativeData() {
        progressFL.setVisibility(View.VISIBLE);
        Intent updateIntent = new Intent(this, GVForegroundService.class);
        updateIntent.setAction(GVForegroundService.ACTION_FORE_CUMULATIVE_DATA);
        startService(updateIntent);
    }

    /*****************************************************************************
     *  ABase
     */
    @Override
    public boolean shouldHideActionBarOnCreation() {
        return false;
    }

    @Override
    public boolean shouldReallyFinish() {
        return true;
    }

    @Override
    public void activityIsFinishingDueToUserAction() {
    }

    @Override
    public boolean requiresBroadcastReceiver() {
        return true;
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        // Status picks one of three outcomes: below zero is a failure, zero carries a progress
        // message, and above zero means the data is ready.
        if(intent.getAction().equals(GVForegroundService.ACTION_FORE_CUMULATIVE_DATA)) {
            int status = intent.getExtras().getInt(GVForegroundService.FIELD_STATUS);
            if(status < 0) {
                // Error encountered
                progressFL.setVisibility(View.GONE);
                DFNoConnection dfNoC = new DFNoConnection();
                // The dialog reports back to this activity, so its retry reaches
                // requestCumulativeData through retryConnection.
                dfNoC.listener = this;
                dfNoC.show(getFragmentManager(), DFNoConnection.class.getName());
                return;
            }
            if(status == 0) {
                String message = intent.getExtras().getString(GVForegroundService.FIELD_MESSAGE);
                progressTV.setText(message);
            }
            else {
                progressFL.setVisibility(View.GONE);
                FUserData userDataF = (FUserData)getFragmentNamed(FUserData.class.getName());
                // The lookup by name can return null, and then the ready signal is dropped without
                // error.
                if(userDataF != null)
                    userDataF.onDataReady();
            }
        }
    }

    @Override
    public void addBroadcastFilters(IntentFilter intentFilter) {
        intentFilter.addAction(GVForegroundService.ACTION_FORE_CUMULATIVE_DATA);
    }

    @Override
    public void nextActivity() {
        // FUserData calls this only after saveUserData succeeds, so geodata and relatives are
        // cleared from the shared model once the choices made from them are stored.
        GVModel.sharedInstance().clearGeoData();
        GVModel.sharedInstance().clearRelatives();
        Intent instructionsIntent = new Intent(this, AInstructions.class);
        startActivity(instructionsIntent);
    }

    /*****************************************************************************
     *  DFNoConnection.DFNoConnectionListener Interface
     */
    @Override
    public void retryConnection() {
        requestCumulativeData();
    }
}
