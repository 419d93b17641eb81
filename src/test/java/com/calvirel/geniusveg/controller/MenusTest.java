/*
 * Drives the options menu of the scanner and of the product screen under Robolectric and checks
 * where each item leads. Each test starts from a vegan user on a freshly built scanner, and the
 * product test first reaches a product screen by typing a barcode. The shared
 * checkInformationScreens walks the licence, privacy, instructions and diet screens from either
 * starting screen. Its last step changes the stored diet to pescatarian, so it runs after the
 * other menu checks in each test.
 */
package com.calvirel.geniusveg.controller;

import static com.calvirel.geniusveg.Flow.click;
import static com.calvirel.geniusveg.Flow.next;
import static com.calvirel.geniusveg.Flow.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvirel.geniusveg.Flow;
import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.diet.ADiet;
import com.calvirel.geniusveg.controller.instructions.AInstructions;
import com.calvirel.geniusveg.controller.licenseagreement.ALicenseAgreement;
import com.calvirel.geniusveg.controller.licenseagreement.FLicenseAgreement;
import com.calvirel.geniusveg.controller.licenseagreement.FPrivacy;
import com.calvirel.geniusveg.controller.product.AProduct;
import com.calvirel.geniusveg.controller.product.FFavourites;
import com.calvirel.geniusveg.controller.product.FRecents;
import com.calvirel.geniusveg.controller.scan.AScan;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.allergies.GVAllergy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The menu of the scanner and product screens: each item opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private AScan scan;

    @Before
    public void veganAtTheScanner() {
        Flow.setUpUser(GVAllergy.VEGAN);
        scan = Robolectric.buildActivity(AScan.class).setup().get();
    }

    /**
     * Clicks a menu item and idles the main looper, so work posted by the click has run before the
     * started activity is read. It then returns that activity as the type the caller expects.
     */
    private <T extends Activity> T open(Activity from, int item) {
        shadowOf(from).clickMenuItem(item);
        Flow.idle();
        return next(from);
    }

    /** The licence, the privacy, the instructions and the diet screens as the menu opens them. */
    private void checkInformationScreens(Activity from) {
        ALicenseAgreement licence = open(from, R.id.menu_scan_license_agreement);
        assertTrue(top(licence) instanceof FLicenseAgreement);
        // Opened from the menu, the licence hides its agree button, unlike the sign-up path where
        // agreeing moves on. Back then just finishes it.
        assertEquals(View.INVISIBLE, licence.findViewById(R.id.licenseagreement_agree_B).getVisibility());
        licence.onBackPressed();
        assertTrue(licence.isFinishing());

        ALicenseAgreement privacy = open(from, R.id.menu_scan_privacy);
        assertTrue(top(privacy) instanceof FPrivacy);
        assertEquals(View.INVISIBLE, privacy.findViewById(R.id.licenseagreement_agree_B).getVisibility());
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());

        AInstructions instructions = open(from, R.id.menu_scan_instructions);
        // Five taps: as the sign-up test shows, four reach the last page and the next one leaves.
        // Opened from the menu, leaving finishes the screen without starting another.
        for (int page = 0; page <= 4; page++)
            click(instructions, R.id.instructions_next_B);
        assertTrue(instructions.isFinishing());
        assertNull(shadowOf(instructions).getNextStartedActivity());

        ADiet diet = open(from, R.id.menu_scan_change_diet);
        // The vegan user's current diet is not shown as preselected on this screen.
        assertFalse(diet.findViewById(R.id.diet_vegan_B).isSelected());
        click(diet, R.id.diet_pescatarian_B);
        // Pescatarian moves on with a single go-on tap, unlike vegetarian, which opens a second
        // page. The choice lands straight on the shared user.
        click(diet, R.id.diet_go_on_B);
        assertTrue(diet.isFinishing());
        assertEquals(GVAllergy.PESCATARIAN, GVModel.sharedInstance().getUser().getDiet());
    }

    @Test
    public void theScannerMenu() {
        // From the scanner, recents and favourites each open a new activity.
        assertTrue(top(open(scan, R.id.menu_scan_recents)) instanceof FRecents);
        assertTrue(top(open(scan, R.id.menu_scan_favourites)) instanceof FFavourites);
        checkInformationScreens(scan);

        // Exit starts the home screen and leaves the scanner running rather than finishing it.
        shadowOf(scan).clickMenuItem(R.id.menu_scan_exit);
        assertTrue(shadowOf(scan).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void theProductMenu() {
        Flow.typeBarcode(scan, "8001234567910");
        AProduct product = next(scan);
        // On the product screen the same items swap the fragment in place, so the test checks this
        // activity's top fragment, not a newly started one.
        shadowOf(product).clickMenuItem(R.id.menu_scan_recents);
        Flow.idle();
        assertTrue(top(product) instanceof FRecents);
        shadowOf(product).clickMenuItem(R.id.menu_scan_favourites);
        Flow.idle();
        assertTrue(top(product) instanceof FFavourites);
        checkInformationScreens(product);

        // The scan item finishes the product screen and leaves no scanned product on the user.
        shadowOf(product).clickMenuItem(R.id.menu_scan_scan);
        assertTrue(product.isFinishing());
        assertNull(GVModel.sharedInstance().getUser().getScannedProduct());
    }
}
