/*
 * Calls the web-service methods directly and feeds their raw answers to GVParser. Each test checks
 * whether an answer becomes a product, null or an error message in the ErrorWrapper. The model is
 * reset before each test so that no user state carries over. The last test persists a user with
 * ratings, a share and recommendations and runs the full background update. It then reloads the
 * user from storage to see what the update marked as sent or removed.
 */
package com.calvirel.geniusveg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvirel.geniusveg.Flow;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.allergies.GVCompatibility;
import com.calvirel.geniusveg.model.product.GVProduct;
import com.calvirel.geniusveg.model.product.GVRatings;
import com.calvirel.geniusveg.model.product.GVRecommendation;
import com.calvirel.geniusveg.model.product.GVShare;
import com.calvirel.geniusveg.utils.ErrorWrapper;
import com.calvirel.geniusveg.view.GVShareActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the services apply to the web service's answers, against the running stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    private static final String CECI = "8001234567910";
    private static final String BISCOTTI = "8001234567897";

    @Before
    public void device() {
        Flow.resetModel();
    }

    @Test
    public void anUnknownBarcodeGivesNoProductAndNoError() {
        ErrorWrapper error = new ErrorWrapper();
        // An unknown barcode is answered with an empty string, which the parser turns into null
        // without setting an error, so null with no error means no product.
        String answer = GVWebServices.getCompatibility(Flow.app(), "u", "4006381333931", 13, error);
        assertEquals("", answer);
        assertNull(GVParser.parseCompatibility(Flow.app(), answer, GVAllergy.VEGAN, error));
        assertFalse(error.hasError());
    }

    @Test
    public void aRefusedRequestGivesItsMessage() {
        ErrorWrapper error = new ErrorWrapper();
        // This request is refused; the parser returns null and leaves the refusal's message in the
        // wrapper.
        String answer = GVWebServices.getCompatibility(Flow.app(), "u", CECI, 14, error);
        assertNull(GVParser.parseCompatibility(Flow.app(), answer, GVAllergy.NONE, error));
        assertEquals("Dieta sconosciuta", error.getLocalizedErrorMessage());

        error = new ErrorWrapper();
        // An empty barcode is refused with a message of its own.
        answer = GVWebServices.getSuggestions(Flow.app(), "u", "", 13, error);
        assertNull(GVParser.parseSuggestions(Flow.app(), answer, GVAllergy.VEGAN, error));
        assertEquals("Codice a barre mancante", error.getLocalizedErrorMessage());

        error = new ErrorWrapper();
        // A rating of 0 is refused; parse200Response returns false and the wrapper holds the
        // message.
        answer = GVWebServices.sendGetRating(Flow.app(), "u", "d", CECI, "13", 0, error);
        assertFalse(GVParser.parse200Response(Flow.app(), answer, error));
        assertEquals("Voto non valido", error.getLocalizedErrorMessage());
    }

    @Test
    public void aProductThatDoesNotFitListsItsFaultyIngredients() {
        ErrorWrapper error = new ErrorWrapper();
        String answer = GVWebServices.getCompatibility(Flow.app(), "u", BISCOTTI, 16, error);
        GVProduct product = GVParser.parseCompatibility(Flow.app(), answer, GVAllergy.LACTO_VEGETARIAN, error);
        // For this diet BISCOTTI is incompatible, and only uova is named as faulty.
        assertEquals(GVCompatibility.INCOMPATIBLE, product.getCompatibility(GVAllergy.LACTO_VEGETARIAN));
        assertEquals(Arrays.asList("uova"), product.getFaultyIngredients());
        assertEquals("Biscotti al burro", product.getName());
        assertFalse(error.hasError());
    }

    @Test
    public void theBackgroundUpdateMarksWhatWasSentAndKeepsWhatFailed() {
        GVUser user = Flow.setUpUser(GVAllergy.VEGAN);
        // After the update CECI's rating is marked sent, while BISCOTTI's rating of 9 stays
        // unsent.
        user.setRating(CECI, new GVRatings(4));
        user.setRating(BISCOTTI, new GVRatings(9));
        user.addShare(new GVShare(CECI, GVShareActionProvider.ShareSocial.TWITTER, "Ceci: posso mangiarli! #GV"));
        GVRecommendation text = new GVRecommendation();
        text.setBarcode(CECI);
        text.setDescription("Ottimi");
        user.addRecommendation(text);
        GVRecommendation lostPhoto = new GVRecommendation();
        lostPhoto.setBarcode(BISCOTTI);
        // The photo path points at a file that the test never creates; the update keeps this
        // recommendation and removes the text-only one.
        lostPhoto.setNameImagePath(Flow.app().getFilesDir() + "/missing.jpg");
        user.addRecommendation(lostPhoto);
        // Persisting puts the user in storage before the service runs.
        GVModel.sharedInstance().persist(Flow.app());

        Flow.app().startService(new Intent(Flow.app(), GVBackgroundService.class).setAction(GVBackgroundService.ACTION_BACK_UPDATE_ALL));
        Flow.runServices();

        // Resetting and reloading reads back what the update stored, not the object still in
        // memory.
        Flow.resetModel();
        GVModel.sharedInstance().initUser(Flow.app());
        user = GVModel.sharedInstance().getUser();
        assertTrue(user.getRating(CECI).isSent());
        assertFalse(user.getRating(BISCOTTI).isSent());
        assertTrue(user.getShares().isEmpty());
        // Only the photo recommendation remains, and the share list is empty.
        assertEquals(Arrays.asList(lostPhoto), user.getRecommendations());
    }
}
