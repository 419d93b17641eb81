/*
 * Walks a new user through the sign-up screens under Robolectric and checks the edge cases of
 * each: the timed splash, screen recreation, the user-data form, a missing network, the two-page
 * diet chooser and a stored user that cannot be read. Each test resets the shared model first.
 * Tests that skip sign-up then set up a vegan user and build the screen they need directly. The
 * main test follows the launcher from splash to scanner, then relaunches to show the finished
 * sign-up was stored in the singleton GVModel.
 */
package com.calvirel.geniusveg.controller;

import static com.calvirel.geniusveg.Flow.choose;
import static com.calvirel.geniusveg.Flow.click;
import static com.calvirel.geniusveg.Flow.next;
import static com.calvirel.geniusveg.Flow.runServices;
import static com.calvirel.geniusveg.Flow.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvirel.geniusveg.Flow;
import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.diet.ADiet;
import com.calvirel.geniusveg.controller.instructions.AInstructions;
import com.calvirel.geniusveg.controller.introduction.AIntroduction;
import com.calvirel.geniusveg.controller.introduction.FSplashScreen;
import com.calvirel.geniusveg.controller.introduction.FWelcome;
import com.calvirel.geniusveg.controller.licenseagreement.ALicenseAgreement;
import com.calvirel.geniusveg.controller.licenseagreement.FPrivacy;
import com.calvirel.geniusveg.controller.scan.AScan;
import com.calvirel.geniusveg.controller.user.AUser;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.allergies.GVAllergy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void newUser() {
        Flow.resetModel();
    }

    /**
     * Reads a text view or button label as a plain string; the form buttons show either their
     * chosen value or their hint this way.
     */
    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserSignsUpAndReachesTheScanner() {
        GeniusVeg launcher = Robolectric.buildActivity(GeniusVeg.class).setup().get();
        AIntroduction intro = next(launcher);
        assertTrue(top(intro) instanceof FSplashScreen);
        // Advances the main looper clock by three seconds, running whatever was posted with a
        // delay in that window. The welcome fragment appears only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(top(intro) instanceof FWelcome);

        click(intro, R.id.intro_start_B);
        ALicenseAgreement licence = next(intro);
        // The first agree moves from the licence to the privacy fragment in the same activity; the
        // second agree leaves for the user form.
        click(licence, R.id.licenseagreement_agree_B);
        assertTrue(top(licence) instanceof FPrivacy);
        click(licence, R.id.licenseagreement_agree_B);

        AUser userScreen = next(licence);
        // Runs the started services so the form's data download completes; until then the country
        // button shows its hint, as the no-network test shows.
        runServices();
        assertEquals("Italia", text(userScreen, R.id.userdatabis_country_B));
        click(userScreen, R.id.userdatabis_province_B);
        choose("Torino");
        click(userScreen, R.id.userdatabis_municipality_B);
        choose("Chieri");
        click(userScreen, R.id.userdatabis_age_B);
        choose("1980");
        click(userScreen, R.id.userdatabis_sex_B);
        choose("Uomo");
        click(userScreen, R.id.userdatabis_relatives_B);
        choose("3 persone");
        // Go on stays hidden until every choice is made, as a later test shows, so all five are
        // chosen before it is tapped.
        click(userScreen, R.id.userdatabis_go_on_B);

        GVUser user = GVModel.sharedInstance().getUser();
        // The user data is one string: a twelve-character prefix set by the place chosen, then the
        // birth year, M for Uomo, and the household size as two digits, so 3 persone gives 03.
        assertEquals("380001001078" + "1980" + "M" + "03", user.getUserData());
        // Vegan is the diet the user already holds before the diet screen is reached.
        assertEquals(GVAllergy.VEGAN, user.getDiet());

        AInstructions instructions = next(userScreen);
        // Four taps reach the last page, whose title is txt_instructions_04; previous steps back
        // one page.
        for (int page = 1; page <= 4; page++)
            click(instructions, R.id.instructions_next_B);
        assertEquals(instructions.getString(R.string.txt_instructions_04), text(instructions, R.id.instructions_title_TV));
        click(instructions, R.id.instructions_previous_B);
        assertEquals(instructions.getString(R.string.txt_instructions_03), text(instructions, R.id.instructions_title_TV));
        click(instructions, R.id.instructions_next_B);
        // The first tap returns to the last page and the second leaves the instructions for the
        // diet screen.
        click(instructions, R.id.instructions_next_B);

        ADiet diet = next(instructions);
        // Vegetarian does not finish at once. Go on opens a second page where the variant, here
        // lacto-vegetarian, is chosen, and a second go on starts the scanner.
        click(diet, R.id.diet_vegetarian_B);
        click(diet, R.id.diet_go_on_B);
        click(diet, R.id.diet_lacto_vegetarian_B);
        click(diet, R.id.diet_go_on_B);
        assertEquals(AScan.class.getName(), shadowOf(diet).getNextStartedActivity().getComponent().getClassName());

        // Dropping the in-memory model and launching again shows the finished user was stored: the
        // launcher goes straight to the scanner and the diet reloads from storage.
        Flow.resetModel();
        GeniusVeg later = Robolectric.buildActivity(GeniusVeg.class).setup().get();
        assertEquals(AScan.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GVAllergy.LACTO_VEGETARIAN, GVModel.sharedInstance().getUser().getDiet());
    }

    @Test
    public void aPausedSplashPushesTheWelcomeOnce() {
        // Pausing and resuming during the splash must not schedule a second switch to the welcome
        // fragment. The two back-stack entries are the splash and one welcome; a doubled switch
        // would raise the count.
        ActivityController<AIntroduction> intro = Robolectric.buildActivity(AIntroduction.class).setup();
        intro.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(top(intro.get()) instanceof FWelcome);
        assertEquals(2, intro.get().getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aRecreatedScreenKeepsItsOneFragmentAndTheUserFormFillsAgain() {
        Flow.setUpUser(GVAllergy.VEGAN);
        // Each screen is built, then recreated as on a configuration change. A screen that added
        // its fragment again on recreation would end with two back-stack entries instead of one.
        for (Class<? extends ABase> screen : Arrays.asList(AIntroduction.class, ALicenseAgreement.class, AInstructions.class, ADiet.class)) {
            ActivityController<? extends ABase> recreated = Robolectric.buildActivity(screen).setup().recreate();
            assertEquals(screen.getName(), 1, recreated.get().getFragmentManager().getBackStackEntryCount());
        }
        ActivityController<AUser> userScreen = Robolectric.buildActivity(AUser.class).setup();
        // Services run both before and after recreation, so the new instance has to fill the form
        // again from what the service delivers.
        runServices();
        userScreen.recreate();
        runServices();
        assertEquals(1, userScreen.get().getFragmentManager().getBackStackEntryCount());
        assertEquals("Italia", text(userScreen.get(), R.id.userdatabis_country_B));
    }

    @Test
    public void outsideItalyProvinceAndMunicipalityAreOffAndGoOnWaitsForEveryChoice() {
        Flow.setUpUser(GVAllergy.VEGAN);
        AUser userScreen = Robolectric.buildActivity(AUser.class).setup().get();
        runServices();
        // A province chosen while in Italy is dropped when the country changes: the province
        // button goes back to its hint, and both place buttons are disabled.
        click(userScreen, R.id.userdatabis_province_B);
        choose("Milano");
        click(userScreen, R.id.userdatabis_country_B);
        choose("Francia");
        assertFalse(userScreen.findViewById(R.id.userdatabis_province_B).isEnabled());
        assertFalse(userScreen.findViewById(R.id.userdatabis_municipality_B).isEnabled());
        assertEquals(userScreen.getString(R.string.hint_province), text(userScreen, R.id.userdatabis_province_B));

        click(userScreen, R.id.userdatabis_age_B);
        choose("1990");
        click(userScreen, R.id.userdatabis_sex_B);
        choose("Donna");
        // Go on stays hidden while one choice is missing and appears once the household size is
        // set.
        assertEquals(View.INVISIBLE, userScreen.findViewById(R.id.userdatabis_go_on_B).getVisibility());
        click(userScreen, R.id.userdatabis_relatives_B);
        choose("1 persona");
        assertEquals(View.VISIBLE, userScreen.findViewById(R.id.userdatabis_go_on_B).getVisibility());

        click(userScreen, R.id.userdatabis_country_B);
        // Switching back to Italia enables the province again, but with province and municipality
        // empty the form is incomplete, so go on hides.
        choose("Italia");
        assertTrue(userScreen.findViewById(R.id.userdatabis_province_B).isEnabled());
        assertEquals(View.INVISIBLE, userScreen.findViewById(R.id.userdatabis_go_on_B).getVisibility());

        click(userScreen, R.id.userdatabis_country_B);
        choose("Francia");
        // Back on Francia the form is complete without a place. The Francia prefix precedes 1990,
        // then F for Donna and 01 for 1 persona.
        click(userScreen, R.id.userdatabis_go_on_B);
        assertEquals("250000000000" + "1990" + "F" + "01", GVModel.sharedInstance().getUser().getUserData());
    }

    @Test
    public void withoutNetworkTheRetryDialogRepeatsTheDownload() {
        Flow.setUpUser(GVAllergy.VEGAN);
        ConnectivityManager connectivity = (ConnectivityManager) Flow.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AUser userScreen = Robolectric.buildActivity(AUser.class).setup().get();
        runServices();
        // With no active network the download fails at once and shows an alert, and the country
        // keeps its hint.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(userScreen.getString(R.string.hint_country), text(userScreen, R.id.userdatabis_country_B));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The positive button retries the download. While it runs the loading indicator is
        // visible, and it is hidden again once the service has filled the country.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle();
        assertEquals(View.VISIBLE, userScreen.findViewById(R.id.asimIndicatorFL).getVisibility());
        runServices();
        assertEquals("Italia", text(userScreen, R.id.userdatabis_country_B));
        assertEquals(View.GONE, userScreen.findViewById(R.id.asimIndicatorFL).getVisibility());
    }

    @Test
    public void backOnTheSecondDietPageReturnsToTheFirstAndClearsTheChoice() {
        Flow.setUpUser(GVAllergy.VEGAN);
        ADiet diet = Robolectric.buildActivity(ADiet.class).setup().get();
        ViewPager pager = (ViewPager) diet.findViewById(R.id.diet_pager_VP);
        click(diet, R.id.diet_vegetarian_B);
        click(diet, R.id.diet_go_on_B);
        // Vegetarian plus go on turns the pager to its second page, index 1.
        assertEquals(1, pager.getCurrentItem());
        click(diet, R.id.diet_ovo_vegetarian_B);
        assertTrue(diet.findViewById(R.id.diet_ovo_vegetarian_B).isSelected());

        // Back on the second page steps the pager back instead of leaving. It also resets the diet
        // to NONE, clears the variant selection and hides go on until a new choice. Only back on
        // the first page finishes the activity.
        diet.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(GVAllergy.NONE, diet.getUserDiet());
        assertFalse(diet.findViewById(R.id.diet_ovo_vegetarian_B).isSelected());
        assertEquals(View.INVISIBLE, diet.findViewById(R.id.diet_go_on_B).getVisibility());
        assertFalse(diet.isFinishing());

        diet.onBackPressed();
        assertTrue(diet.isFinishing());
    }

    @Test
    public void aUserSavedUnderAnotherModelVersionStartsOver() throws Exception {
        Flow.setUpUser(GVAllergy.VEGAN);
        Flow.resetModel();
        // Writes the user file as an int version followed by the serialized user, but with version
        // 2. The launcher treats that as no user and starts the introduction.
        ObjectOutputStream out = new ObjectOutputStream(Flow.app().openFileOutput(GVModel.class.getName(), Context.MODE_PRIVATE));
        out.writeInt(2);
        out.writeObject(new GVUser());
        out.close();
        GeniusVeg launcher = Robolectric.buildActivity(GeniusVeg.class).setup().get();
        assertEquals(AIntroduction.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertFalse(GVModel.sharedInstance().getUser().isSet());

        Flow.resetModel();
        // Bytes that are not an object stream at all make initUser report failure by returning
        // false.
        FileOutputStream corrupted = Flow.app().openFileOutput(GVModel.class.getName(), Context.MODE_PRIVATE);
        corrupted.write("not a user".getBytes());
        corrupted.close();
        assertFalse(GVModel.sharedInstance().initUser(Flow.app()));
    }
}
