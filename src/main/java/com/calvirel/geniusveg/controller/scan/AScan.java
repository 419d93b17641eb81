/*
 * Main scanning activity: it hosts the FScan barcode fragment and turns a scanned barcode into a
 * compatibility request. On first creation it schedules the background resource update and pushes
 * FScan. requestCompatibility stores the barcode on the user, shows the progress overlay and
 * starts GVForegroundService with the compatibility action. The service's broadcasts return
 * through onBroadcastReceived, which uses the status code to do one of three things: show the
 * error and restart scanning, update the progress text, or hide the overlay and open AProduct on
 * its compatibility fragment. The options menu opens the product lists, diet, instructions,
 * license or privacy screens, or exits.
 */
package com.calvirel.geniusveg.controller.scan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.controller.diet.ADiet;
import com.calvirel.geniusveg.controller.instructions.AInstructions;
import com.calvirel.geniusveg.controller.licenseagreement.ALicenseAgreement;
import com.calvirel.geniusveg.controller.product.AProduct;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.service.GVBackgroundService;
import com.calvirel.geniusveg.service.GVForegroundService;

/**
 * AScan hosts the barcode scanner fragment FScan
 */
public class AScan
        extends ABase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Schedule the background update of resources
        GVBackgroundService.scheduleUpdate(this);

        //Set default action bar title
        actionBar.setTitle(R.string.title_barcode);

        // After recreation, previously pushed fragments are restored along with the saved state,
        // so pushing here only on first creation avoids stacking a second FScan.
        if(savedInstanceState == null){

            //Push initial fragment
            pushFragment(FScan.newInstance(), FScan.class.getName(), true);
        }
    }
    //--nextActivity Protocol Implementation------------------------------------------------------------------
    @Override
    public void nextActivity() {
        //There is no next activity for AScan
    }

    @Override
    public void activityIsFinishingDueToUserAction() {
    }

    @Override
    public boolean shouldHideActionBarOnCreation() {
        return false;
    }

    @Override
    public boolean shouldReallyFinish(){
        return false;
    }


    //--Broadcast receiver with compatibility results ---------------------------------------------------------------------
    /**
     * The ABase.BroadcastReceiver override for AScan customizes the broadcast receiver to "listen"
     * to the compatibility service
     */
    @Override
    public boolean requiresBroadcastReceiver() {
        return true;
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {

        // A broadcast can carry no action, so the null check comes before the comparison.
        String action = intent.getAction();

        //When the compatibility service returns, AProduct can be started
        if(action != null && action.equalsIgnoreCase(GVForegroundService.ACTION_FORE_COMPATIBILITY)){

            //Get the result's status
            int status_code = intent.getExtras().getInt(GVForegroundService.FIELD_STATUS);

            //A negative status means the request failed
            if(status_code < 0){

                //Get the message
                String message = intent.getExtras().getString(GVForegroundService.FIELD_MESSAGE);

                // A failed request leaves the user on the scanner, so the error message is shown
                // as a long toast.
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();

                //Hide the activity indicator
                progressFL.setVisibility(View.GONE);

                // Scanning resumes only when FScan is the top fragment; if another fragment is on
                // top, decoding is not restarted here.
                FBase topFragment = getTopFragment();
                if(topFragment!= null && topFragment instanceof  FScan){

                    //Resume scanning
                    ((FScan)getTopFragment()).resumeDecode();

                    //Send message to restart decoding
                    ((FScan)getTopFragment()).sendRestartDecodingMessage();
                }
            } else if (status_code == 0){

                //Request still in progress: show the progress message
                String message = intent.getExtras().getString(GVForegroundService.FIELD_MESSAGE);
                // The overlay made visible in requestCompatibility stays up, and only its text
                // changes, until a non-zero status arrives.
                progressTV.setText(message);

            } else {

                //Hide the activity indicator
                progressFL.setVisibility(View.GONE);

                FBase topFragment = getTopFragment();
                // FScan clears its interface before AProduct takes over, so the scanner does not
                // show the last result when the user returns.
                if(topFragment!= null && topFragment instanceof  FScan){

                    ((FScan)getTopFragment()).clearInterface();
                }

                //Set the next activity
                Intent i = new Intent(this, AProduct.class);
                // REORDER_TO_FRONT brings an existing AProduct to the front instead of creating a
                // new one; in that case the intent, with its fragment index, is delivered to that
                // instance's onNewIntent.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra(AProduct.PARAM_FRAGMENT_INDEX, AProduct.ProductFragmentSelection.COMPATIBILITY.toInt());
                startActivity(i);
            }
        }
    }

    @Override
    public void addBroadcastFilters(IntentFilter intentFilter) {
        // Only the compatibility action is added to the filter, and onBroadcastReceived checks the
        // action again before reading the extras.
        intentFilter.addAction(GVForegroundService.ACTION_FORE_COMPATIBILITY);
    }

    @Override
    public boolean shouldInitUser() {
        return true;
    }

    //--Options Item Selection ---------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The scan menu is inflated first, then super can add or adjust items on the same menu.
        getMenuInflater().inflate(R.menu.m_scan, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every listed item counts as handled; only unknown ids fall through to the superclass.
        boolean result = true;
        // A fresh Bundle for each selection keeps extras from one menu action out of another.
        final Bundle extras = new Bundle();

        int id = item.getItemId();
        Intent intent;
        switch (id){

            // The user is already on the scanner, so this item does nothing.
            case R.id.menu_scan_scan:
                break;

            case R.id.menu_scan_recents:
                intent = new Intent(AScan.this, AProduct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The fragment index selects which AProduct screen opens; a reordered existing
                // AProduct receives it as a new intent.
                intent.putExtra(AProduct.PARAM_FRAGMENT_INDEX, AProduct.ProductFragmentSelection.RECENTS.toInt());
                startActivity(intent);
                break;

            case R.id.menu_scan_favourites:
                intent = new Intent(AScan.this, AProduct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(AProduct.PARAM_FRAGMENT_INDEX, AProduct.ProductFragmentSelection.FAVOURITES.toInt());
                startActivity(intent);
                break;

            case R.id.menu_scan_change_diet:
                // The diet screen receives GVAllergy.NONE as its diet value, together with the
                // flag to finish when it moves on.
                extras.putInt(ADiet.PARAM_USER_DIET, GVAllergy.NONE.toInt());
                extras.putBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY, true);

                intent = new Intent(AScan.this, ADiet.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(extras);
                startActivity(intent);
                break;

            case R.id.menu_scan_instructions:
                extras.putBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY, true);

                intent = new Intent(AScan.this, AInstructions.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(extras);
                startActivity(intent);
                break;

            case R.id.menu_scan_license_agreement:
                // Index 0 is sent for the license agreement item and index 1 for the privacy item,
                // which both open ALicenseAgreement.
                extras.putInt(ALicenseAgreement.PARAM_LICENSE_INDEX, 0);
                extras.putBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY, true);

                intent = new Intent(AScan.this, ALicenseAgreement.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(extras);
                startActivity(intent);
                break;

            case R.id.menu_scan_privacy:
                extras.putInt(ALicenseAgreement.PARAM_LICENSE_INDEX, 1);
                extras.putBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY, true);

                intent = new Intent(AScan.this, ALicenseAgreement.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(extras);
                startActivity(intent);
                break;

            case R.id.menu_scan_exit:
                AScan.this.mFinish();
                break;

            default:
                // Ids not handled here, such as the action bar home item, are left to ABase.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    //--Methods to request server side operations: only compatibility here  ---------------------------------------------------------------------
    void requestCompatibility(String barcode){

        // With no user in the model nothing happens: no barcode is saved, no overlay is shown and
        // no service is started.
        GVUser theUser = GVModel.sharedInstance().getUser();

        if(theUser != null){

            //Save the scanned barcode on the user object
            theUser.setScannedBarcode(barcode);

            //Show the activity indicator
            progressFL.setVisibility(View.VISIBLE);

            Intent i = new Intent(AScan.this, GVForegroundService.class);
            i.setAction(GVForegroundService.ACTION_FORE_COMPATIBILITY);
            i.putExtra(GVForegroundService.FIELD_BARCODE, barcode);
            // The user's diet is sent as its int form alongside the barcode.
            i.putExtra(GVForegroundService.FIELD_ALLERGIES, theUser.getDiet().toInt());
            // The result is not returned here; it comes back as an ACTION_FORE_COMPATIBILITY
            // broadcast handled in onBroadcastReceived.
            startService(i);
        }

    }


}
