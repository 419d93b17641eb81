package com.calvirel.geniusveg.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.product.GVProduct;
import com.calvirel.geniusveg.model.product.GVRatings;
import com.calvirel.geniusveg.model.product.GVRecommendation;
import com.calvirel.geniusveg.model.product.GVShare;
import com.calvirel.geniusveg.utils.ErrorWrapper;
import com.calvirel.geniusveg.utils.GVUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class <code>GVBackgroundService</code> is an IntentService that executes in background high
 * latency requests, e.g. sends data to the Web Services. An error is stored in an internal
 * ErrorWrapper; errors, though, won't be notified to user interface
 */
public class GVBackgroundService extends IntentService {

    // Intent actions
    public static final String ACTION_BACK_UPDATE_QUICK = "com.calvirel.geniusveg.action_update_quick";
    /**
     * Only this action also sends queued recommendations; ACTION_BACK_UPDATE_QUICK sends ratings,
     * favourites and shares only.
     */
    public static final String ACTION_BACK_UPDATE_ALL = "com.calvirel.geniusveg.action_update_all";

    // Internal error wrapper
    private static ErrorWrapper error;

    // Getters
    public ErrorWrapper getError() { return error; }

    /**
     * IntentService uses this name for its worker thread, so each run is tied to this class in
     * thread dumps.
     */
    public GVBackgroundService() {
        super(GVBackgroundService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A fresh wrapper for each intent, so an error from an earlier run is not logged again.
        // Within one run each failing request overwrites it, so only the last error is logged.
        error = new ErrorWrapper();

        // If the user doesn't exist, exit immediately
        if (!GVModel.sharedInstance().initUser(this)) return;

        final GVUser theUser = GVModel.sharedInstance().getUser();
        if (theUser == null) return;

        // Switch the action requested
        final String action = intent.getAction();
        // A null or unknown action sends nothing and logs nothing.
        if (action != null) {
            if (action.equals(ACTION_BACK_UPDATE_QUICK))
                sendData(theUser, false);
            else if (action.equals(ACTION_BACK_UPDATE_ALL))
                sendData(theUser, true);

            // Print the last error occurred, if any
            if (error.hasError())
                Log.e("com.calvirel.geniusveg", "Unable to send data to WS: " +
                        error.getLocalizedErrorMessage());
        }
    }

    /**
     * Method <code>sendData</code> sends all data collected to the Web Services: ratings, favourites
     * and shares not yet sent; recommendations are sent only if a flag sendRecommendations is true.
     */
    private void sendData(final GVUser theUser, final boolean sendRecommendations) {

        final String userId = GVUtils.getDeviceId(this);
        final String userData = theUser.getUserData();
        final String userDiet = String.valueOf(theUser.getDiet().toInt());

        // Send ratings
        final HashMap<String, GVRatings> ratings = theUser.getRatings();
        for (final Map.Entry<String, GVRatings> anEntry : ratings.entrySet()) {
            final GVRatings aRating = anEntry.getValue();
            // Sent ratings are skipped. One is marked sent only when the server gives a 200
            // response, so a failed rating is retried on the next run.
            if (aRating.isSent()) continue;

            final String response = GVWebServices.sendGetRating(this, userId, userData, anEntry.getKey(), userDiet,
                    aRating.getRatings(), error);
            if (response != null && GVParser.parse200Response(this, response, error))
                aRating.setSent(true);
        }
        // Persisting after each category keeps the sent flags if a later step fails or the process
        // is killed.
        GVModel.sharedInstance().persist(this);

        // Send favourites
        for (final GVProduct aFavourite : new ArrayList<GVProduct>(theUser.getFavourites())) {
            if (aFavourite.isSent()) continue;

            final String response = GVWebServices.sendGetFavourite(this, userId, userData,
                    aFavourite.getBarcode(), userDiet, error);
            if (response != null && GVParser.parse200Response(this, response, error))
                aFavourite.setSent(true);
        }
        GVModel.sharedInstance().persist(this);

        // Send shares, then clear the list
        for (final GVShare aShare : new ArrayList<GVShare>(theUser.getShares())) {
            // Any social other than TWITTER, including values not listed here, is reported as
            // Facebook.
            String theSocial;
            switch (aShare.getSocial()) {
                case TWITTER:
                    theSocial = getString(R.string.social_twitter);
                    break;

                case FACEBOOK:
                default:
                    theSocial = getString(R.string.social_facebook);
            }

            // The message goes into a GET parameter, so it is sanitized first.
            final String response = GVWebServices.sendGetShare(this, userId, userData, aShare.getBarcode(),
                    userDiet, theSocial, GVUtils.sanitizeUrlGetParameter(aShare.getMessage()), error);
            if (response != null)
                GVParser.parse200Response(this, response, error);
        }
        // Shares are dropped whether or not the server accepted them, so a failed share is never
        // retried.
        theUser.getShares().clear();
        GVModel.sharedInstance().persist(this);

        // Send recommendations, if there's a flag
        if (sendRecommendations) {
            // The loop iterates over a copy because it removes items from the user's list.
            // Removing them from the list being iterated would throw
            // ConcurrentModificationException.
            for (final GVRecommendation aRecommendation : new ArrayList<GVRecommendation>(theUser.getRecommendations())) {
                final boolean isSent = GVWebServices.sendPostRecommendation(this, userId, userData, userDiet, aRecommendation, error);

                // We remove the recommendation from user's data as it's been sent
                if (isSent) {
                    GVUtils.removeRecommendationData(aRecommendation);
                    theUser.getRecommendations().remove(aRecommendation);
                    // Each removal is persisted at once, so a recommendation already sent is not
                    // sent again if a later one fails.
                    GVModel.sharedInstance().persist(this);
                }
            }
        }
    }

    /**
     * Method <code>scheduleUpdate</code> prepares a repeating update to the Web Services to send
     * individual ratings, favourites and queued recommendations. This update first runs after
     * fifteen minutes, then every hour (3600000 milliseconds).
     */
    public static final void scheduleUpdate(final Context context) {
        final Intent intent = new Intent(context, GVBackgroundService.class);

        intent.setAction(ACTION_BACK_UPDATE_ALL);
        // Request code 0 and the same action give an equal PendingIntent on each call. The alarm
        // is therefore replaced rather than added again.
        final PendingIntent scheduledIntent = PendingIntent.getService(context, 0, intent, 0);

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; an alarm that comes due while asleep fires at
        // the next wake. Inexact repeating lets the system batch alarms, so the times may drift.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_HOUR, scheduledIntent);
    }

}
