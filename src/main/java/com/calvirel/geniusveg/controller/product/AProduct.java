/*
 * Hosts the product screens as a stack of fragments: compatibility, recommendation, favourites,
 * recents and suggestions. It holds two stacks: the products the user drilled into and the
 * suggestion lists received. It also holds a recommendation being built, the pending camera target
 * file and a flag for pending server sync. All of these are written to the saved-state bundle and
 * read back on recreation. Camera captures fill recommendation photo slots through
 * onActivityResult. Suggestions are requested from GVForegroundService and arrive as broadcasts.
 * Shares, ratings, favourites and recommendations set a flag, and onDestroy then starts one quick
 * background update.
 */
package com.calvirel.geniusveg.controller.product;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.controller.diet.ADiet;
import com.calvirel.geniusveg.controller.instructions.AInstructions;
import com.calvirel.geniusveg.controller.licenseagreement.ALicenseAgreement;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.allergies.GVCompatibility;
import com.calvirel.geniusveg.model.product.GVProduct;
import com.calvirel.geniusveg.model.product.GVRecommendation;
import com.calvirel.geniusveg.model.product.GVRecommendation.GVRecommendationItem;
import com.calvirel.geniusveg.model.product.GVShare;
import com.calvirel.geniusveg.service.GVBackgroundService;
import com.calvirel.geniusveg.service.GVForegroundService;
import com.calvirel.geniusveg.utils.GVUtils;
import com.calvirel.geniusveg.view.GVShareActionProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

public class AProduct extends ABase {

    /**
     * Maps the first fragment to show to and from the int passed under PARAM_FRAGMENT_INDEX. toInt
     * and fromInt are inverses for 0, 1 and 2, and fromInt maps any other int to COMPATIBILITY, so
     * fromInt(7) yields COMPATIBILITY.
     */
    public enum ProductFragmentSelection {
        COMPATIBILITY, FAVOURITES, RECENTS;

        public int toInt() {
            // COMPATIBILITY has no case in the switch, so it keeps this default of 0.
            int returnValue = 0;
            switch (this) {
                case FAVOURITES:
                    returnValue = 1;
                    break;
                case RECENTS:
                    returnValue = 2;
                    break;
            }
            return returnValue;
        }

        public static ProductFragmentSelection fromInt(int theInt) {
            ProductFragmentSelection returnValue = ProductFragmentSelection.COMPATIBILITY;
            switch (theInt) {
                case 1:
                    returnValue = ProductFragmentSelection.FAVOURITES;
                    break;
                case 2:
                    returnValue = ProductFragmentSelection.RECENTS;
                    break;
            }
            return returnValue;
        }
    }

    /**
     * Lets onActivityResult tell the camera result apart from results meant for the Facebook
     * helper.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private static final String PHOTOFILE = "PHOTOFILE";
    private static final String RECOMMENDATION = "ARECOMMENDATION";
    private static final String CURRENT_RECOMMENDATION = "CURRENTRECOMMENDATIONITEM";
    private static final String SEND_DATA_TO_WS = "SENDDATATOWS";
    /**
     * Each suggestion list is stored under this prefix plus its stack index, as in
     * "SUGGESTION_LIST_0", and the count is stored under NUM_OF_SUGGESTIONS.
     */
    private static final String SUGGESTION_INDEX = "SUGGESTION_LIST_";
    private static final String NUM_OF_SUGGESTIONS = "NOFSUGGESTIONS";
    private static final String SELECTED_PRODUCTS = "SELECTED_PRODUCTS";
    public static final String PARAM_FRAGMENT_INDEX = "com.calvirel.geniusveg.param_fragmentindex";

    /**
     * The file the camera app writes into. It is saved in state because the activity may be
     * recreated while the camera is in front, and onActivityResult still needs the path.
     */
    private File photoFile;
    /**
     * The recommendation being filled in by the fragments. saveAndSendRecommendation replaces it
     * with a fresh one.
     */
    private GVRecommendation aRecommendation;
    /**
     * Which photo slot the next camera result fills. TEXT means no capture is pending, and it is
     * reset to TEXT after each camera result.
     */
    private GVRecommendationItem currentRecommendationItem;
    /**
     * Set by shares, ratings, favourites and recommendations. onDestroy reads it and starts at
     * most one quick background update per instance.
     */
    private boolean sendDataToWS;
    /**
     * A stack of suggestion lists, one for each FSuggestions fragment pushed. The last entry
     * belongs to the topmost suggestions screen.
     */
    private ArrayList<ArrayList<GVProduct>> suggestions;
    /**
     * A stack of products the user opened from lists. Its last entry overrides the user's scanned
     * product as the current product.
     */
    private ArrayList<GVProduct> selectedProducts;
    /**
     * Facebook SDK helper. It is forwarded the activity's lifecycle calls and its activity
     * results.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Defaults are set before restoreData so that saved values can override them. Only a fresh
     * launch, with a null bundle, reads the intent and pushes the first fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendDataToWS = false;
        actionBar.setDisplayHomeAsUpEnabled(true);
        aRecommendation = new GVRecommendation();
        currentRecommendationItem = GVRecommendationItem.TEXT;
        suggestions = new ArrayList<ArrayList<GVProduct>>();
        selectedProducts = new ArrayList<GVProduct>();
        restoreData(savedInstanceState);
        if (savedInstanceState == null) {
            initActivitySettings(getIntent());
        }
        // Built after state is restored and given the same bundle, so any Facebook dialog state
        // saved in onSaveInstanceState comes back too.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * Does nothing for a null bundle. An empty or missing photo path leaves photoFile null.
     */
    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String photoPath = savedInstanceState.getString(PHOTOFILE);
            if ((photoPath != null) && (photoPath.length() > 0)) {
                photoFile = new File(photoPath);
            }
            GVRecommendation theRecomendation = savedInstanceState.getParcelable(RECOMMENDATION);
            if (theRecomendation != null) {
                aRecommendation = theRecomendation;
            }
            currentRecommendationItem = GVRecommendationItem.fromInt(savedInstanceState.getInt(CURRENT_RECOMMENDATION));
            // A missing count gives 0, so no lists are restored. Lists come back in index order,
            // so the last list saved is again on top. A missing entry is skipped, which shifts
            // later lists down by one.
            int size = savedInstanceState.getInt(NUM_OF_SUGGESTIONS, 0);
            for (int i = 0; i < size; i++) {
                ArrayList<GVProduct> someSuggestions = savedInstanceState.getParcelableArrayList(SUGGESTION_INDEX + i);
                if (someSuggestions != null) {
                    suggestions.add(someSuggestions);
                }
            }
            ArrayList<GVProduct> theSelectedProducts = savedInstanceState.getParcelableArrayList(SELECTED_PRODUCTS);
            if (theSelectedProducts != null) {
                selectedProducts = theSelectedProducts;
            }
            sendDataToWS = savedInstanceState.getBoolean(SEND_DATA_TO_WS);
        }
    }

    /**
     * Writes the keys that restoreData reads. With two suggestion lists it stores
     * NOFSUGGESTIONS=2, SUGGESTION_LIST_0 and SUGGESTION_LIST_1.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null)
            outState.putString(PHOTOFILE, photoFile.getAbsolutePath());
        if (aRecommendation != null)
            outState.putParcelable(RECOMMENDATION, aRecommendation);
        outState.putInt(CURRENT_RECOMMENDATION, currentRecommendationItem.toInt());
        if (suggestions != null) {
            outState.putInt(NUM_OF_SUGGESTIONS, suggestions.size());
            for (int i = 0; i < suggestions.size(); i++) {
                outState.putParcelableArrayList(SUGGESTION_INDEX + i, suggestions.get(i));
            }
        }
        if (selectedProducts != null) {
            outState.putParcelableArrayList(SELECTED_PRODUCTS, selectedProducts);
        }
        outState.putBoolean(SEND_DATA_TO_WS, sendDataToWS);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * The sync is deferred to here, so several shares or ratings made during one visit lead to a
     * single quick update service start.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        if (sendDataToWS) {
            Intent backgroundService = new Intent(AProduct.this, GVBackgroundService.class);
            backgroundService.setAction(GVBackgroundService.ACTION_BACK_UPDATE_QUICK);
            startService(backgroundService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    /**
     * An intent with no extras at all closes the activity at once. A missing index reads as 0,
     * which is COMPATIBILITY.
     */
    private void initActivitySettings(Intent anIntent) {
        Bundle extras = anIntent.getExtras();
        if (extras != null) {
            ProductFragmentSelection pfs = ProductFragmentSelection.fromInt(extras.getInt(PARAM_FRAGMENT_INDEX, 0));
            switch (pfs) {
                case COMPATIBILITY:
                    // At launch selectedProducts is empty, so this is the user's scanned product.
                    // Without one, the recommendation form is shown instead of the compatibility
                    // screen.
                    GVProduct product = getCurrentProduct();
                    if (product != null) {
                        pushFragment(FCompatibility.newInstance(), FCompatibility.class.getName(), true);
                    } else {
                        pushFragment(FRecommendation.newInstance(), FRecommendation.class.getName(), true);
                    }
                    break;
                case FAVOURITES:
                    pushFragment(FFavourites.newInstance(), FFavourites.class.getName(), true);
                    break;
                case RECENTS:
                    pushFragment(FRecents.newInstance(), FRecents.class.getName(), true);
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Returns the live object, so fragments edit the same recommendation that is saved in state.
     */
    public GVRecommendation getRecommendation() {
        return aRecommendation;
    }

    @Override
    public boolean shouldHideActionBarOnCreation() {
        return false;
    }

    @Override
    public boolean shouldInitUser() {
        return true;
    }

    @Override
    public boolean shouldReallyFinish() {
        return true;
    }

    /**
     * Together with addBroadcastFilters and onBroadcastReceived, this subscribes the activity to
     * suggestion results from GVForegroundService.
     */
    @Override
    public boolean requiresBroadcastReceiver() {
        return true;
    }

    /**
     * FIELD_STATUS carries the outcome. A negative status is an error: its message is toasted and
     * the progress overlay is hidden. Zero is a progress update: only the overlay text changes and
     * the overlay stays up. A positive status means done: the overlay is hidden and the results
     * are taken from the shared model.
     */
    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();
        if ((action != null) && (action.equalsIgnoreCase(GVForegroundService.ACTION_FORE_SUGGESTIONS))) {
            // Assumes every suggestion broadcast carries extras.
            int status = intent.getExtras().getInt(GVForegroundService.FIELD_STATUS);
            if (status < 0) {
                String message = intent.getExtras().getString(GVForegroundService.FIELD_MESSAGE);
                Toast.makeText(AProduct.this, message, Toast.LENGTH_LONG).show();
                progressFL.setVisibility(View.GONE);
            } else if (status == 0) {
                String message = intent.getExtras().getString(GVForegroundService.FIELD_MESSAGE);
                progressTV.setText(message);
            } else {
                progressFL.setVisibility(View.GONE);
                // The product list is handed over through GVModel.tempProducts rather than inside
                // the intent.
                ArrayList<GVProduct> someSuggestions = GVModel.sharedInstance().tempProducts;
                if (someSuggestions != null) {
                    suggestions.add(someSuggestions);
                    // Clearing the handoff field stops a later broadcast from pushing the same
                    // list a second time.
                    GVModel.sharedInstance().tempProducts = null;
                    // The counter makes each tag unique, such as FSuggestions + "0" and then "1",
                    // so several suggestion screens can be stacked.
                    pushFragment(FSuggestions.newInstance(), FSuggestions.class.getName() + FSuggestions.retainCounter++, true);
                } else {
                    // A completed request with no list waiting in the model only shows feedback
                    // and pushes nothing.
                    Toast.makeText(AProduct.this, R.string.feedback_no_suggestions, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void addBroadcastFilters(IntentFilter intentFilter) {
        intentFilter.addAction(GVForegroundService.ACTION_FORE_SUGGESTIONS);
    }

    @Override
    public void nextActivity() {
    }

    /**
     * A finish the user asks for also clears the scan state and the recommendation data.
     */
    @Override
    public void activityIsFinishingDueToUserAction() {
        cleanup();
    }

    void setActionBarTitle(String title) {
        actionBar.setTitle(title);
    }

    /**
     * Returns the last drilled-into product, otherwise the user's scanned product, otherwise null.
     */
    GVProduct getCurrentProduct() {
        GVProduct product = null;
        if (!selectedProducts.isEmpty()) {
            product = selectedProducts.get(selectedProducts.size() - 1);
        } else {
            GVUser theUser = GVModel.sharedInstance().getUser();
            if (theUser != null) {
                product = theUser.getScannedProduct();
            }
        }
        return product;
    }

    /**
     * Pushes a new compatibility screen for the product with a unique tag. removeCurrentProduct
     * pops the stack entry again and does nothing when the stack is empty.
     */
    void addAndShowCurrentProduct(GVProduct aProduct) {
        selectedProducts.add(aProduct);
        pushFragment(FCompatibility.newInstance(), FCompatibility.class.getName() + FCompatibility.retainCounter++, true);
    }

    void removeCurrentProduct() {
        if (!selectedProducts.isEmpty()) {
            selectedProducts.remove(selectedProducts.size() - 1);
        }
    }

    /**
     * Pops the newest suggestion list and does nothing when the stack is empty.
     */
    void removeCurrentSuggestions() {
        if (!suggestions.isEmpty()) {
            suggestions.remove(suggestions.size() - 1);
        }
    }

    /**
     * Returns null rather than throwing when no suggestions were received.
     */
    ArrayList<GVProduct> getLastSuggestions() {
        return (suggestions.size() > 0) ? suggestions.get(suggestions.size() - 1) : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater m = getMenuInflater();
        m.inflate(R.menu.m_scan, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Scan and home share one path: clear the scan state, finish, and return true without calling
     * super. Every other handled item falls through to super.onMenuItemSelected, whose result is
     * returned. Unknown ids go to super.onOptionsItemSelected.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean returnValue = true;
        // One bundle is shared by all cases, and only the chosen case fills it.
        Bundle extras = new Bundle();
        switch (item.getItemId()) {
            case R.id.menu_scan_scan:
            case android.R.id.home:
                cleanup();
                finish();
                return returnValue;
            case R.id.menu_scan_recents:
                FBase aFragment = getTopFragment();
                // The screen is pushed only when a top fragment exists and is not already that
                // type, so repeated taps do not stack duplicates.
                if ((aFragment != null) && (!(aFragment instanceof FRecents))) {
                    pushFragment(FRecents.newInstance(), FRecents.class.getName() + FRecents.retainCounter++, true);
                }
                break;
            case R.id.menu_scan_favourites:
                aFragment = getTopFragment();
                if ((aFragment != null) && (!(aFragment instanceof FFavourites))) {
                    pushFragment(FFavourites.newInstance(), FFavourites.class.getName() + FFavourites.retainCounter++, true);
                }
                break;
            case R.id.menu_scan_change_diet:
                // Opens the diet screen with NONE as the diet value, and asks it to finish when it
                // moves on to its next activity.
                extras.putInt(ADiet.PARAM_USER_DIET, GVAllergy.NONE.toInt());
                extras.putBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY, true);
                Intent activityIntent = new Intent(AProduct.this, ADiet.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of starting another.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activityIntent.putExtras(extras);
                startActivity(activityIntent);
                break;
            case R.id.menu_scan_instructions:
                extras.putBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY, true);
                activityIntent = new Intent(AProduct.this, AInstructions.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activityIntent.putExtras(extras);
                startActivity(activityIntent);
                break;
            case R.id.menu_scan_license_agreement:
                // Index 0 opens ALicenseAgreement on the license text. The privacy item below
                // opens it with index 1.
                extras.putInt(ALicenseAgreement.PARAM_LICENSE_INDEX, 0);
                extras.putBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY, true);
                activityIntent = new Intent(AProduct.this, ALicenseAgreement.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activityIntent.putExtras(extras);
                startActivity(activityIntent);
                break;
            case R.id.menu_scan_privacy:
                extras.putInt(ALicenseAgreement.PARAM_LICENSE_INDEX, 1);
                extras.putBoolean(ABase.PARAM_SHOULD_FINISH_ON_NEXT_ACTIVITY, true);
                activityIntent = new Intent(AProduct.this, ALicenseAgreement.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activityIntent.putExtras(extras);
                startActivity(activityIntent);
                break;
            case R.id.menu_scan_exit:
                mFinish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        returnValue = super.onMenuItemSelected(featureId, item);
        return returnValue;
    }

    /**
     * Does nothing when no app can handle the capture intent. A failure to create the file is
     * printed and abandons the capture. The slot is recorded only once a target file exists, and
     * the progress overlay stays up until onActivityResult.
     */
    void dispatchTakePictureIntent(GVRecommendationItem item) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                photoFile = GVUtils.createImageFile(this);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (photoFile != null) {
                currentRecommendationItem = item;
                Uri sourceDirUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, sourceDirUri);
                progressFL.setVisibility(View.VISIBLE);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(AProduct.this, R.string.error_photodata, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Camera results use REQUEST_IMAGE_CAPTURE, and every other request code is passed to super
     * and to the Facebook helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            String photoPath = null;
            // photoPath stays null unless the result is OK and the file exists and was resized
            // successfully. So a cancelled or failed capture keeps the photo the slot held before.
            if (resultCode == RESULT_OK) {
                if (photoFile == null) {
                    Toast.makeText(AProduct.this, R.string.error_photodata, Toast.LENGTH_SHORT).show();
                }
                if ((photoFile != null) && (photoFile.exists())) {
                    if (GVUtils.resizeAndSaveBitmap(photoFile)) {
                        photoPath = photoFile.getAbsolutePath();
                    } else {
                        Toast.makeText(AProduct.this, R.string.error_photodata, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AProduct.this, R.string.error_photodata, Toast.LENGTH_SHORT).show();
                }
            }
            // TEXT, or any value without a case, leaves the recommendation unchanged.
            switch (currentRecommendationItem) {
                case NAME:
                    aRecommendation.setNameImagePath((photoPath != null) ? photoPath : aRecommendation.getNameImagePath());
                    break;
                case BARCODE:
                    aRecommendation.setBarcodeImagePath((photoPath != null) ? photoPath : aRecommendation.getBarcodeImagePath());
                    break;
                case INGREDIENTS:
                    aRecommendation.setIngredientsImagePath((photoPath != null) ? photoPath : aRecommendation.getIngredientsImagePath());
                    break;
                case WEIGHT:
                    aRecommendation.setWeightImagePath((photoPath != null) ? photoPath : aRecommendation.getWeightImagePath());
                    break;
            }
            // Resetting the slot means a later stray result cannot overwrite a photo.
            currentRecommendationItem = GVRecommendationItem.TEXT;
            progressFL.setVisibility(View.GONE);
            // Only a recommendation fragment on top is refreshed to show the new photo.
            FBase fragment = getTopFragment();
            if ((fragment != null) && (fragment instanceof FRecommendation)) {
                FRecommendation recFrag = (FRecommendation) fragment;
                recFrag.updateView();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
                @Override
                public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                    // The catches cover a null error, where getLocalizedMessage would throw. In
                    // that case the toast shows only the share_error text followed by a space.
                    String errorMessage = "";
                    try {
                        errorMessage = error.getLocalizedMessage();
                    } catch (Exception ignored) {
                    } catch (Error ignored) {
                    }
                    Toast.makeText(AProduct.this, AProduct.this.getString(R.string.share_error) + " " + errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                }
            });
        }
    }

    /**
     * Needs both a user and a current product, otherwise nothing happens. The template's
     * placeholders are each replaced once, in order.
     */
    void shareAction(GVShareActionProvider.ShareSocial social) {
        GVUser theUser = GVModel.sharedInstance().getUser();
        if (theUser != null) {
            GVProduct theProduct = getCurrentProduct();
            if (theProduct != null) {
                String text = AProduct.this.getResources().getString(R.string.txt_share_description);
                // quoteReplacement keeps a "$" or "\" in a product name or brand from being read
                // as a group reference by replaceFirst.
                text = text.replaceFirst("PAR_NAME", Matcher.quoteReplacement(theProduct.getName()));
                text = text.replaceFirst("PAR_BRAND", Matcher.quoteReplacement(theProduct.getBrand()));
                // Only an exact COMPATIBLE result uses the "yes" text; any other compatibility
                // value uses "no".
                if (theProduct.getCompatibility(theUser.getDiet()) == GVCompatibility.COMPATIBLE) {
                    text = text.replaceFirst("PAR_CAN_EAT", AProduct.this.getResources().getString(R.string.txt_eat_yes));
                } else {
                    text = text.replaceFirst("PAR_CAN_EAT", AProduct.this.getResources().getString(R.string.txt_eat_no));
                }
                text = text.replaceFirst("PAR_TAG", "#");

                GVShare theShare = null;
                boolean shareSuccess = false;
                if (social == GVShareActionProvider.ShareSocial.FACEBOOK) {
                    theShare = new GVShare(theProduct.getBarcode(), social, text);
                    shareSuccess = GVUtils.shareWithFacebook(AProduct.this, uiHelper, text);
                } else {
                    theShare = new GVShare(theProduct.getBarcode(), social, text);
                    shareSuccess = GVUtils.shareWithTwitter(AProduct.this, text);
                }
                // The share is recorded and persisted, and the sync flag set, only when the helper
                // reports success.
                if (shareSuccess) {
                    theUser.addShare(theShare);
                    GVModel.sharedInstance().persist(AProduct.this);
                    sendDataToWS = true;
                }
            }
        }
    }

    /**
     * A recommendation that is not ready is discarded and true is returned. A missing user or a
     * failed persist returns false and keeps the recommendation so it can be saved again.
     */
    boolean saveAndSendRecommendation() {
        if (aRecommendation.isReady()) {
            GVUser theUser = GVModel.sharedInstance().getUser();
            if (theUser == null) {
                Toast.makeText(AProduct.this, R.string.error_unable_to_save_recommendation, Toast.LENGTH_SHORT).show();
                return (false);
            }
            // When no barcode was scanned, the recommendation gets an empty barcode.
            aRecommendation.setBarcode(theUser.getScannedBarcode() != null ? theUser.getScannedBarcode() : "");
            theUser.addRecommendation(aRecommendation);
            if (!GVModel.sharedInstance().persist(AProduct.this)) {
                Toast.makeText(AProduct.this, R.string.error_unable_to_save_recommendation, Toast.LENGTH_SHORT).show();
                return (false);
            }
            Intent backgroundService = new Intent(AProduct.this, GVBackgroundService.class);
            // A saved recommendation triggers a full update at once, rather than the quick update
            // deferred to onDestroy.
            backgroundService.setAction(GVBackgroundService.ACTION_BACK_UPDATE_ALL);
            startService(backgroundService);
        }
        aRecommendation = new GVRecommendation();
        return (true);
    }

    /**
     * Removes the in-progress recommendation's data through GVUtils, but the object itself is not
     * replaced.
     */
    void deleteCurrentRecommendationData() {
        GVUtils.removeRecommendationData(aRecommendation);
    }

    /**
     * Does nothing without a user and a current product. The result comes back later as an
     * ACTION_FORE_SUGGESTIONS broadcast handled in onBroadcastReceived.
     */
    void requestSuggestions() {
        GVUser theUser = GVModel.sharedInstance().getUser();
        if (theUser != null) {
            GVProduct scannedProduct = getCurrentProduct();
            if (scannedProduct != null) {
                progressFL.setVisibility(View.VISIBLE);
                Intent updateIntent = new Intent(AProduct.this, GVForegroundService.class);
                updateIntent.setAction(GVForegroundService.ACTION_FORE_SUGGESTIONS);
                updateIntent.putExtra(GVForegroundService.FIELD_BARCODE, scannedProduct.getBarcode());
                // The diet is sent as its int form.
                updateIntent.putExtra(GVForegroundService.FIELD_ALLERGIES, theUser.getDiet().toInt());
                startService(updateIntent);
            }
        }
    }

    /**
     * Only marks that a sync is due, so onDestroy starts the quick update. sendRating does the
     * same.
     */
    void sendFavourite() {
        sendDataToWS = true;
    }

    void sendRating() {
        sendDataToWS = true;
    }

    /**
     * The local aRecommendation hides the field, so the recommendation being built in the form is
     * left untouched.
     */
    void sendRecommendation(GVProduct theProduct, String recommendationText) {
        GVUser theUser = GVModel.sharedInstance().getUser();
        if (theUser != null) {
            GVRecommendation aRecommendation = new GVRecommendation();
            aRecommendation.setBarcode(theProduct.getBarcode());
            aRecommendation.setDescription(recommendationText);
            theUser.addRecommendation(aRecommendation);
            GVModel.sharedInstance().persist(AProduct.this);
            sendDataToWS = true;
        }
    }

    /**
     * Removes the recommendation data and clears the scanned product and barcode, then persists
     * the model. It runs on scan, on home and on a finish the user asks for.
     */
    private void cleanup() {
        GVUtils.removeRecommendationData(aRecommendation);
        if (GVModel.sharedInstance().getUser() != null) {
            GVModel.sharedInstance().getUser().setScannedProduct(null);
            GVModel.sharedInstance().getUser().setScannedBarcode(null);
            GVModel.sharedInstance().persist(AProduct.this);
        }
    }

}
