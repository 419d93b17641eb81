/*
 * Runs long network jobs for three request actions on the IntentService worker thread, which takes
 * queued intents one at a time. The jobs are downloading cumulative data (download, unzip, parse),
 * checking one barcode's compatibility, and fetching suggestions for a barcode. Each job reports
 * through broadcasts whose action is the request action itself, with FIELD_STATUS set to -1
 * (error), 0 (progress) or 1 (success) and text in FIELD_MESSAGE. A static ErrorWrapper, reset per
 * intent, is filled by the web service, unzip and parse helpers and read back by notifyError.
 * Results go into the GVModel singleton: the scanned product and recents for compatibility,
 * tempProducts for suggestions.
 */
package com.calvirel.geniusveg.service;

import android.app.IntentService;
import android.content.Intent;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.product.GVProduct;
import com.calvirel.geniusveg.model.product.GVRatings;
import com.calvirel.geniusveg.utils.ErrorWrapper;
import com.calvirel.geniusveg.utils.GVUtils;

import java.util.ArrayList;

/**
 * Class <code>GVForegroundService</code> is an IntentService that executes time-consuming
 * requests, e.g. downloads the cumulative data from the Web Services. It reports errors or updates
 * making use of a broadcast.
 */
public class GVForegroundService extends IntentService {

    // Intent actions
    public static final String ACTION_FORE_CUMULATIVE_DATA = "com.calvirel.geniusveg.action_cumulative_data";
    /**
     * Compatibility requests need a non-empty FIELD_BARCODE and a non-zero FIELD_ALLERGIES. On
     * success the product is left as the user's scanned product, or the scanned product is cleared
     * when nothing was found.
     */
    public static final String ACTION_FORE_COMPATIBILITY = "com.calvirel.geniusveg.action_compatibility";
    /**
     * Suggestion requests take the same extras but reject a bad barcode and a zero allergies value
     * with different messages. Their results are handed over through GVModel.tempProducts.
     */
    public static final String ACTION_FORE_SUGGESTIONS = "com.calvirel.geniusveg.action_suggestions";

    // Intent status and extra fields
    public static final String FIELD_STATUS = "com.calvirel.geniusveg.field_status";
    /**
     * Holds progress text when status is 0, the wrapper's error text when status is -1, and an
     * empty string when status is 1.
     */
    public static final String FIELD_MESSAGE = "com.calvirel.geniusveg.field_message";
    public static final String FIELD_BARCODE = "com.calvirel.geniusveg.field_barcode";
    public static final String FIELD_ALLERGIES = "com.calvirel.geniusveg.field_allergies";
    public static final String FIELD_PRODUCT = "com.calvirel.geniusveg.field_product";

    // Internal error wrapper
    private static ErrorWrapper error;

    // Getters
    public ErrorWrapper getError() { return error; }

    /**
     * The name passed to the IntentService constructor is used to name its worker thread.
     */
    public GVForegroundService() {
        super(GVForegroundService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A fresh wrapper per intent keeps one request's failure message from being re-broadcast
        // for the next. Because the field is static, getError shows the latest intent's state.
        error = new ErrorWrapper();
        final String action = intent.getAction();

        // A null action, or one matching none of the three constants, is ignored and no broadcast
        // is sent.
        if (action != null) {

            // Download cumulative data
            if (action.equals(ACTION_FORE_CUMULATIVE_DATA)) {

                // Download data from ws
                if (!GVWebServices.isOnline(this)) {
                    // No helper has run yet, so the connection message must be set here before
                    // notifyError reads the wrapper.
                    error.setLocalizedErrorMessage(getString(R.string.error_no_connection));
                    notifyError(ACTION_FORE_CUMULATIVE_DATA);
                } else {

                    // A status-0 broadcast is sent before each stage, so a receiver sees the
                    // download, unzip and load messages in that order.
                    notifyUpdate(ACTION_FORE_CUMULATIVE_DATA, getResources().getString(R.string.feedback_download));
                    boolean result = GVWebServices.getCumulativeData(this, GVUtils.getDeviceId(this), error);
                    // From here on, each stage runs only if the previous one returned true. On
                    // failure the helper has already filled the wrapper, so notifyError just
                    // forwards that message.
                    if (!result)
                        notifyError(ACTION_FORE_CUMULATIVE_DATA);

                    else {

                        // Unzip downloaded data
                        notifyUpdate(ACTION_FORE_CUMULATIVE_DATA, getResources().getString(R.string.feedback_unzip));
                        // Reached only after getCumulativeData returned true.
                        result = GVUnzipper.unpackCumulativeDataZip(this, error);
                        if (!result)
                            notifyError(ACTION_FORE_CUMULATIVE_DATA);

                        else {

                            // Parse the unzipped data
                            notifyUpdate(ACTION_FORE_CUMULATIVE_DATA, getResources().getString(R.string.feedback_load));
                            // The success broadcast is sent only when all three stages succeed.
                            result = GVParser.parseCumulativeData(this, error);
                            if (!result)
                                notifyError(ACTION_FORE_CUMULATIVE_DATA);
                            else
                                notifySuccess(ACTION_FORE_CUMULATIVE_DATA);
                        }
                    }
                }
            }

            // Scan barcode
            else if (action.equals(ACTION_FORE_COMPATIBILITY)) {

                // Check for connection
                if (!GVWebServices.isOnline(this)) {
                    error.setLocalizedErrorMessage(getString(R.string.error_no_connection));
                    notifyError(ACTION_FORE_COMPATIBILITY);
                } else {

                    final String barcode = intent.getStringExtra(FIELD_BARCODE);
                    // A missing extra reads as 0, which the next check rejects, so callers must
                    // always supply a non-zero value.
                    final int allergies = intent.getIntExtra(FIELD_ALLERGIES, 0);

                    // Incorrect data ask for a barcode
                    if (barcode == null || barcode.length() <= 0 || allergies == 0) {
                        // An empty barcode and a zero allergies value share this one message here,
                        // unlike the suggestions branch.
                        error.setLocalizedErrorMessage(getResources().
                                getString(R.string.error_compatibility_invalid_data));
                        notifyError(ACTION_FORE_COMPATIBILITY);
                    }

                    // Go on with the check for compatibility
                    else {

                        notifyUpdate(ACTION_FORE_COMPATIBILITY, getResources().getString(R.string.feedback_checking));
                        // A null result means the request failed and the helper filled the
                        // wrapper.
                        final String jsonString = GVWebServices.getCompatibility(this, GVUtils.getDeviceId(this),
                                barcode, allergies, error);

                        // Receive a JSON string or give up on error
                        if (jsonString == null)
                            notifyError(ACTION_FORE_COMPATIBILITY);

                        else {

                            // The user is checked only after the network call, so a request is
                            // still made when no user is loaded.
                            final GVUser theUser = GVModel.sharedInstance().getUser();
                            if (theUser == null) {
                                error.setLocalizedErrorMessage(getResources().
                                        getString(R.string.error_user_corrupted_data));
                                notifyError(ACTION_FORE_COMPATIBILITY);
                            } else {

                                notifyUpdate(ACTION_FORE_COMPATIBILITY, getResources().getString(R.string.feedback_load));
                                // GVAllergy.fromInt turns the integer extra into the parser's
                                // allergy value. The wrapper is passed in so parse failures land
                                // in the same message.
                                final GVProduct theProduct = GVParser.parseCompatibility(this, jsonString, GVAllergy.fromInt(allergies), error);

                                // No product: either an error or no product found
                                if (theProduct == null) {

                                    // Error notification
                                    if (error.getLocalizedErrorMessage().length() > 0) {
                                        // A null product with a non-empty message is a failure. An
                                        // empty message is read as no product found.
                                        notifyError(ACTION_FORE_COMPATIBILITY);
                                    }

                                    // No error: clear the scanned product
                                    else {
                                        // Clearing the scanned product stops the previous scan
                                        // from showing. Success is still broadcast, so receivers
                                        // must expect a null scanned product.
                                        theUser.setScannedProduct(null);

                                        // Notify ui
                                        notifySuccess(ACTION_FORE_COMPATIBILITY);
                                    }
                                }

                                // A product could be inserted: 1. Add it to scanned product and 2.
                                // to 'recent'
                                else {

                                    // Look up for a rating and initialize it
                                    final GVRatings ratings = theUser.getRating(theProduct.getBarcode());
                                    // Copies the user's stored rating onto the fresh product so an
                                    // earlier rating shows again.
                                    if (ratings != null)
                                        theProduct.setRating(ratings.getRatings());

                                    // Add the product to scanned
                                    theUser.setScannedProduct(theProduct);

                                    // Add the product to recents, then save the user data
                                    theUser.addRecent(theProduct);
                                    // Saves the user after both the scanned product and the
                                    // recents list have been updated.
                                    GVModel.sharedInstance().persist(this);

                                    // Notify UI
                                    notifySuccess(ACTION_FORE_COMPATIBILITY);
                                }
                            }
                        }
                    }
                }
            }

            // Suggestions
            else if (action.equals(ACTION_FORE_SUGGESTIONS)) {

                // Check for connection
                if (!GVWebServices.isOnline(this)) {
                    error.setLocalizedErrorMessage(getString(R.string.error_no_connection));
                    notifyError(ACTION_FORE_SUGGESTIONS);
                } else {

                    // These extras are read the same way as in the compatibility branch. A missing
                    // FIELD_ALLERGIES likewise becomes 0.
                    final String barcode = intent.getStringExtra(FIELD_BARCODE);
                    final int allergies = intent.getIntExtra(FIELD_ALLERGIES, 0);

                    // Incorrect barcode: ask for a search
                    if (barcode == null || barcode.length() <= 0) {
                        // Barcode problems get their own message here, separate from the
                        // invalid-allergies case below.
                        error.setLocalizedErrorMessage(getResources().
                                getString(R.string.error_compatibility_invalid_barcode));
                        notifyError(ACTION_FORE_SUGGESTIONS);
                    }

                    // Invalid allergies, give up
                    else if (allergies == 0){
                        error.setLocalizedErrorMessage(getResources().
                                getString(R.string.error_compatibility_invalid_data));
                        notifyError(ACTION_FORE_SUGGESTIONS);
                    }

                    else {

                        // Start the search
                        notifyUpdate(ACTION_FORE_SUGGESTIONS, getResources().getString(R.string.feedback_checking));
                        final String jsonString = GVWebServices.getSuggestions(this, GVUtils.getDeviceId(this),
                                barcode, allergies, error);

                        // Either parse the good news or give up on error
                        if (jsonString == null)
                            notifyError(ACTION_FORE_SUGGESTIONS);

                        else {

                            notifyUpdate(ACTION_FORE_SUGGESTIONS, getResources().getString(R.string.feedback_load));
                            // A null list means the parser recorded an error. An empty list is
                            // still treated as success.
                            final ArrayList<GVProduct> theProducts = GVParser.parseSuggestions(this, jsonString,
                                    GVAllergy.fromInt(allergies), error);

                            // There's a null list: parser checked an error somewhere
                            if (theProducts == null)
                                notifyError(ACTION_FORE_SUGGESTIONS);

                            else {

                                // Load or restore suggestions ratings, if any
                                final GVUser theUser = GVModel.sharedInstance().getUser();
                                // Without a user, the parsed products are discarded and a
                                // corrupted-data error is sent instead of success.
                                if (theUser != null) {
                                    for (final GVProduct aProduct : theProducts) {
                                        // Each suggested product takes the user's stored rating
                                        // for its barcode. Products with no rating keep what the
                                        // parser gave them.
                                        final GVRatings currentRating = theUser.getRating(aProduct.getBarcode());
                                        if (currentRating != null)
                                            aProduct.setRating(currentRating.getRatings());
                                    }

                                    // Set the temp products in the model to communicate between the
                                    // suggestion activity
                                    GVModel.sharedInstance().tempProducts = theProducts;

                                    // Notify success: suggestions are loaded, activity can be launched
                                    notifySuccess(ACTION_FORE_SUGGESTIONS);
                                }

                                // User corrupted data
                                else {
                                    // The corrupted-data message is set here because no helper
                                    // reports a missing user.
                                    error.setLocalizedErrorMessage(getResources().
                                            getString(R.string.error_user_corrupted_data));
                                    notifyError(ACTION_FORE_SUGGESTIONS);
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    // Broadcasting status
    private void notifyError(final String action) {
        // The local Intent named error hides the static field, which is why the message is read
        // through this.error.
        final Intent error = new Intent(action);
        // Status -1 tells receivers to show FIELD_MESSAGE as a failure.
        error.putExtra(GVForegroundService.FIELD_STATUS, -1);
        // Sends whatever text the wrapper holds at that moment, set either by a helper or by the
        // branch that called this method.
        error.putExtra(GVForegroundService.FIELD_MESSAGE, this.error.getLocalizedErrorMessage());
        sendBroadcast(error);
    }

    private void notifyUpdate(final String action, final String message) {
        final Intent update = new Intent(action);
        // Status 0 marks a progress step. The message is the caller's feedback text, not the
        // wrapper's.
        update.putExtra(GVForegroundService.FIELD_STATUS, 0);
        update.putExtra(GVForegroundService.FIELD_MESSAGE, message);
        sendBroadcast(update);
    }

    private void notifySuccess(final String action) {
        final Intent success = new Intent(action);
        // Status 1 with an empty message. Results are read from GVModel, not from the broadcast.
        success.putExtra(GVForegroundService.FIELD_STATUS, 1);
        success.putExtra(GVForegroundService.FIELD_MESSAGE, "");
        // The broadcast action equals the request action, so a receiver filters on the same
        // constant it used to start the service.
        sendBroadcast(success);
    }
}
