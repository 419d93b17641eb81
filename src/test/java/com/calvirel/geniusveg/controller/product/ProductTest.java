/*
 * Checks the product screen reached by typing a barcode on the scanner. It covers the
 * compatibility verdict for a vegan user, ratings, favourites, the recents, favourites and
 * suggestions lists, text recommendations, and the background updates that send all of them. The
 * three barcodes cover the three verdicts. Several tests reset the model and call initUser to
 * reload the user from storage, showing that a change was saved at the moment of the tap. Tests
 * call runServices where a service's result is needed, so what was queued can be checked before it
 * is sent.
 */
package com.calvirel.geniusveg.controller.product;

import static com.calvirel.geniusveg.Flow.click;
import static com.calvirel.geniusveg.Flow.next;
import static com.calvirel.geniusveg.Flow.runServices;
import static com.calvirel.geniusveg.Flow.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirel.geniusveg.Flow;
import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.scan.AScan;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.product.GVProduct;
import com.calvirel.geniusveg.model.product.GVRecommendation;
import com.calvirel.geniusveg.service.GVBackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    static final String BISCOTTI = "8001234567897"; // holds butter and eggs
    static final String FUSILLI = "8001234567903";  // may hold traces of egg
    static final String CECI = "8001234567910";     // fits every diet

    /**
     * Built fresh for each test. Every product screen here is started from it, and its setup
     * schedules the alarm checked below.
     */
    private AScan scan;

    @Before
    public void veganAtTheScanner() {
        Flow.setUpUser(GVAllergy.VEGAN);
        scan = Robolectric.buildActivity(AScan.class).setup().get();
    }

    /** Types the barcode on the scanner and opens the product screen that the answer brings. */
    private AProduct open(String barcode) {
        // Each call starts a separate product activity from the same scanner.
        Flow.typeBarcode(scan, barcode);
        return next(scan);
    }

    private String text(AProduct product, int id) {
        return ((TextView) product.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the image view's drawable was loaded from, so icons compare as
     * R.drawable ids.
     */
    private int drawable(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks the four parts of a verdict: the compatibility frame's background colour, its icon,
     * its title string, and the comma-separated list of faulty ingredients, which is empty when
     * there are none.
     */
    private void assertVerdict(AProduct product, int colour, int icon, int title, String faulty) {
        assertEquals(product.getResources().getColor(colour),
                ((ColorDrawable) product.findViewById(R.id.compa_compatibility_FL).getBackground()).getColor());
        assertEquals(icon, drawable(product.findViewById(R.id.compa_compatibility_IV)));
        assertEquals(product.getString(title), text(product, R.id.compa_compatibility_title_TV));
        assertEquals(faulty, text(product, R.id.compa_ingredients_incompatible_description_TV));
    }

    @Test
    public void theCompatibilityScreenShowsTheVerdictForTheDiet() {
        AProduct product = open(BISCOTTI);
        assertEquals("BISCOTTI AL BURRO", text(product, R.id.compa_product_title_TV));
        assertEquals("Frollini con burro fresco\n" + BISCOTTI + "\nForno Sereno", text(product, R.id.compa_description_description_TV));
        assertEquals("Farina di frumento, zucchero, burro 18%, uova, sale", text(product, R.id.compa_label_description_TV));
        // The diet icon shows the user's diet, vegan here.
        assertEquals(R.drawable.icon_vegan, drawable(product.findViewById(R.id.compa_diet_IV)));
        // Butter and eggs rule the biscuits out: red, the fail icon, and both listed in the order
        // the label gives them.
        assertVerdict(product, R.color.background_compatibility_red, R.drawable.compatibility_fail, R.string.txt_compatible_no_title, "burro, uova");

        product = open(FUSILLI);
        // Traces alone give the yellow unknown verdict, listing the egg.
        assertVerdict(product, R.color.background_compatibility_yellow, R.drawable.compatibility_unknown, R.string.txt_compatible_tracesof_title, "uova");

        product = open(CECI);
        // With nothing faulty the list is empty and hidden entirely, and the suggestions button
        // reads button_find_alike.
        assertVerdict(product, R.color.background_compatibility_green, R.drawable.compatibility_ok, R.string.txt_compatible_yes_title, "");
        assertEquals(View.GONE, product.findViewById(R.id.compa_ingredients_incompatible_description_TV).getVisibility());
        assertEquals(product.getString(R.string.button_find_alike), text(product, R.id.compa_suggestions_B));
    }

    @Test
    public void theThirdStarRatesThreeAndTheRatingIsKept() {
        AProduct product = open(CECI);
        // The third star selects itself but not the fourth.
        click(product, R.id.compa_ratings_three_IB);
        assertTrue(product.findViewById(R.id.compa_ratings_three_IB).isSelected());
        assertFalse(product.findViewById(R.id.compa_ratings_four_IB).isSelected());
        // Reloading from storage shows the rating was saved on the tap. It appears both in the
        // user's ratings by barcode and on the first recents entry.
        Flow.resetModel();
        GVModel.sharedInstance().initUser(Flow.app());
        assertEquals(3, GVModel.sharedInstance().getUser().getRating(CECI).getRatings());
        assertEquals(3, GVModel.sharedInstance().getUser().getRecents().get(0).getRating());
    }

    @Test
    public void favouritesToggleAndPersist() {
        AProduct product = open(CECI);
        click(product, R.id.compa_favourites_B);
        // The button label flips to remove once the product is a favourite.
        assertEquals(product.getString(R.string.button_remove_from_favourites), text(product, R.id.compa_favourites_B));
        Flow.resetModel();
        GVModel.sharedInstance().initUser(Flow.app());
        assertEquals(CECI, GVModel.sharedInstance().getUser().getFavourites().get(0).getBarcode());

        // The same product screen is still open, so a second tap removes the favourite, and the
        // reload finds the list empty.
        click(product, R.id.compa_favourites_B);
        assertEquals(product.getString(R.string.button_add_to_favourites), text(product, R.id.compa_favourites_B));
        Flow.resetModel();
        GVModel.sharedInstance().initUser(Flow.app());
        assertTrue(GVModel.sharedInstance().getUser().getFavourites().isEmpty());
    }

    @Test
    public void recentsListNewestFirstAndARowOpensItsProduct() {
        open(BISCOTTI);
        // Opened second and rated five, CECI is the newest recent, while BISCOTTI stays unrated.
        open(CECI).findViewById(R.id.compa_ratings_five_IB).performClick();
        shadowOf(scan).clickMenuItem(R.id.menu_scan_recents);
        AProduct recents = next(scan);
        assertTrue(top(recents) instanceof FRecents);
        ListView list = (ListView) recents.findViewById(R.id.list_LV);
        // Rows are built straight from the adapter; position 0 holds the newest entry.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("CECI LESSATI", ((TextView) newest.findViewById(R.id.list_favourite_title_TV)).getText().toString());
        assertEquals(R.drawable.icon_ratings_filled, drawable(newest.findViewById(R.id.list_ratings_five_IV)));
        assertEquals(R.drawable.favourites_compatible, drawable(newest.findViewById(R.id.list_compatibility_IV)));
        View older = list.getAdapter().getView(1, null, list);
        // The older, unrated row shows an empty first star and the not-compatible icon, since
        // butter and eggs fail a vegan diet.
        assertEquals(R.drawable.icon_ratings_empty, drawable(older.findViewById(R.id.list_ratings_one_IV)));
        assertEquals(R.drawable.favourites_not_compatible, drawable(older.findViewById(R.id.list_compatibility_IV)));

        // Clicking a row opens that product's compatibility fragment in this same activity.
        shadowOf(list).performItemClick(1);
        Flow.idle();
        assertTrue(top(recents) instanceof FCompatibility);
        assertEquals("BISCOTTI AL BURRO", text(recents, R.id.compa_product_title_TV));
    }

    @Test
    public void favouritesListFromTheMenuOpensItsProduct() {
        open(FUSILLI).findViewById(R.id.compa_favourites_B).performClick();
        shadowOf(scan).clickMenuItem(R.id.menu_scan_favourites);
        AProduct favourites = next(scan);
        assertTrue(top(favourites) instanceof FFavourites);
        ListView list = (ListView) favourites.findViewById(R.id.list_LV);
        // Only FUSILLI was made a favourite, so the list has exactly one row even though its
        // verdict is only unknown.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Flow.idle();
        assertEquals("FUSILLI DI SEMOLA", text(favourites, R.id.compa_product_title_TV));
    }

    @Test
    public void findAlternativesListsProductsThatFitAndOpensOne() {
        AProduct product = open(BISCOTTI);
        click(product, R.id.compa_suggestions_B);
        // The alternatives come from a service, so nothing is listed until it runs.
        runServices();
        assertTrue(top(product) instanceof FSuggestions);
        ListView list = (ListView) product.findViewById(R.id.list_LV);
        // Of the three products only CECI fits a vegan diet, so it is the single row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("CECI LESSATI", ((TextView) row.findViewById(R.id.list_title_TV)).getText().toString());
        // The go-on button inside the row, not a row click, opens the suggested product.
        row.findViewById(R.id.list_goon_IB).performClick();
        Flow.idle();
        assertTrue(top(product) instanceof FCompatibility);
        assertEquals("CECI LESSATI", text(product, R.id.compa_product_title_TV));
    }

    @Test
    public void aTextSuggestionIsQueuedAsARecommendation() {
        AProduct product = open(BISCOTTI);
        ((EditText) product.findViewById(R.id.compa_suggestion_ET)).setText("   ");
        // A text of only spaces counts as empty: the tap shows an error toast and queues nothing.
        click(product, R.id.compa_suggestion_IB);
        assertEquals(product.getString(R.string.error_recommendation_empty_text), ShadowToast.getTextOfLatestToast());
        assertTrue(GVModel.sharedInstance().getUser().getRecommendations().isEmpty());

        ((EditText) product.findViewById(R.id.compa_suggestion_ET)).setText("Contiene anche latte");
        click(product, R.id.compa_suggestion_IB);
        assertEquals(product.getString(R.string.feedback_recommendation_sent), ShadowToast.getTextOfLatestToast());
        // The recommendation is stored on the user with the product's barcode and the typed text
        // unchanged.
        GVRecommendation queued = GVModel.sharedInstance().getUser().getRecommendations().get(0);
        assertEquals(BISCOTTI, queued.getBarcode());
        assertEquals("Contiene anche latte", queued.getDescription());
    }

    @Test
    public void theScannerSchedulesTheHourlyFullUpdate() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Flow.app().getSystemService(Context.ALARM_SERVICE));
        // The scanner built in setup has already scheduled it; a missing alarm fails here.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // The alarm's pending intent carries the full-update action.
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GVBackgroundService.ACTION_BACK_UPDATE_ALL, update.getAction());
    }

    @Test
    public void leavingTheProductSendsRatingsAndFavouritesAndTheFullUpdateTheRecommendations() {
        Flow.typeBarcode(scan, CECI);
        // Built from the scanner's started intent rather than through next, so the controller can
        // take the activity through pause, stop and destroy.
        ActivityController<AProduct> controller =
                Robolectric.buildActivity(AProduct.class, shadowOf(scan).getNextStartedActivity()).setup();
        AProduct product = controller.get();
        click(product, R.id.compa_ratings_four_IB);
        click(product, R.id.compa_favourites_B);
        ((EditText) product.findViewById(R.id.compa_suggestion_ET)).setText("Ottimi");
        click(product, R.id.compa_suggestion_IB);
        controller.pause().stop().destroy();

        // Leaving the screen queues a quick update. Peeking leaves it queued, so runServices still
        // runs it.
        Intent quick = shadowOf(Flow.app()).peekNextStartedService();
        assertEquals(GVBackgroundService.ACTION_BACK_UPDATE_QUICK, quick.getAction());
        runServices();
        Flow.resetModel();
        GVModel.sharedInstance().initUser(Flow.app());
        GVUser user = GVModel.sharedInstance().getUser();
        // After the quick update the rating and the favourite are marked sent, but the text
        // recommendation is still waiting.
        assertTrue(user.getRating(CECI).isSent());
        assertTrue(user.getFavourites().get(0).isSent());
        assertEquals(1, user.getRecommendations().size());

        // Only the full update, started here by hand with the hourly alarm's action, sends the
        // recommendation and removes it from the user.
        Flow.app().startService(new Intent(Flow.app(), GVBackgroundService.class).setAction(GVBackgroundService.ACTION_BACK_UPDATE_ALL));
        runServices();
        assertTrue(GVModel.sharedInstance().getUser().getRecommendations().isEmpty());
    }
}
