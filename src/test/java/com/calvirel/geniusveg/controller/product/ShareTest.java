/*
 * Checks, under Robolectric, that sharing a product from its screen stores a share for the chosen
 * network. It also checks that leaving the screen starts the quick background update, which sends
 * the share and empties the list. Twitter is only used when some app can take a plain-text send.
 * Each test starts at the scanner as a vegan user, types a barcode, builds the product activity
 * from the intent the scanner started, then drives the share submenu. The assertions read the
 * user's share list from the model singleton.
 */
package com.calvirel.geniusveg.controller.product;

import static com.calvirel.geniusveg.Flow.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;

import com.android.internal.view.menu.MenuBuilder;
import com.calvirel.geniusveg.Flow;
import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.scan.AScan;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.product.GVShare;
import com.calvirel.geniusveg.service.GVBackgroundService;
import com.calvirel.geniusveg.view.GVShareActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AScan scan;

    @Before
    public void veganAtTheScanner() {
        Flow.setUpUser(GVAllergy.VEGAN);
        // The scanner activity is kept because open() types barcodes into it and then reads the
        // activity it started.
        scan = Robolectric.buildActivity(AScan.class).setup().get();
    }

    /**
     * Registers a resolver entry so that a plain-text ACTION_SEND resolves to a Twitter composer;
     * without it the Twitter share has no app to hand its text to, which the last test relies on.
     */
    private void installTwitter() {
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(Flow.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
    }

    private ActivityController<AProduct> open(String barcode) {
        Flow.typeBarcode(scan, barcode);
        // The product screen is built from the intent the scanner started, so it shows the product
        // the typed barcode led to.
        return Robolectric.buildActivity(AProduct.class, shadowOf(scan).getNextStartedActivity()).setup();
    }

    /** Opens the share item's submenu and picks the social network shown with that title. */
    private void share(AProduct product, int social) {
        MenuItem shareItem = shadowOf(product).getOptionsMenu().findItem(R.id.menu_item_share);
        MenuBuilder menu = (MenuBuilder) shadowOf(product).getOptionsMenu();
        // The share item is triggered first so that its submenu is filled before the loop looks
        // for a title.
        menu.performItemAction(shareItem, 0);
        MenuBuilder options = (MenuBuilder) shareItem.getSubMenu();
        // Titles are compared with the localised string of the requested network; if none matches,
        // nothing is picked and no share is stored.
        for (int i = 0; i < options.size(); i++)
            if (options.getItem(i).getTitle().toString().equals(product.getString(social)))
                options.performItemAction(options.getItem(i), 0);
        Flow.idle();
    }

    /** Leaves the product screen, runs the quick update it starts, and says whether all was sent. */
    private void leave(ActivityController<AProduct> product) {
        // Tearing the activity down is what starts the quick update; the next line checks that the
        // first started service carries that action before it is run.
        product.pause().stop().destroy();
        assertEquals(GVBackgroundService.ACTION_BACK_UPDATE_QUICK, shadowOf(Flow.app()).peekNextStartedService().getAction());
        runServices();
        assertFalse(new GVBackgroundService().getError().hasError());
    }

    @Test
    public void sharingOnTwitterHandsTheTextToTheAppAndSendsTheShare() {
        installTwitter();
        ActivityController<AProduct> product = open(ProductTest.CECI);
        share(product.get(), R.string.social_twitter);

        Intent tweet = shadowOf(product.get()).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        // The text built for the product reaches the composer as EXTRA_TEXT; CECI fits the vegan
        // user, so the positive wording is used.
        assertEquals("Ceci lessati di Orto Chiaro: posso mangiarlo! #GeniusVeg", tweet.getStringExtra(Intent.EXTRA_TEXT));
        // Resetting the model and reloading the user shows that the share was persisted, not only
        // kept in memory.
        Flow.resetModel();
        GVModel.sharedInstance().initUser(Flow.app());
        GVShare share = GVModel.sharedInstance().getUser().getShares().get(0);
        assertEquals(GVShareActionProvider.ShareSocial.TWITTER, share.getSocial());
        assertEquals(ProductTest.CECI, share.getBarcode());

        // Once the quick update has run without error, the sent share is gone from the list.
        leave(product);
        assertTrue(GVModel.sharedInstance().getUser().getShares().isEmpty());
    }

    @Test
    public void sharingOnFacebookGoesThroughTheDialogAndIsSent() {
        ActivityController<AProduct> product = open(ProductTest.BISCOTTI);
        // No resolver entry is added here, yet the share is stored, so the Facebook path does not
        // depend on an installed app that takes ACTION_SEND.
        share(product.get(), R.string.social_facebook);
        GVUser user = GVModel.sharedInstance().getUser();
        assertEquals(GVShareActionProvider.ShareSocial.FACEBOOK, user.getShares().get(0).getSocial());
        // BISCOTTI does not fit the vegan user, so the stored message uses the negative wording.
        assertEquals("Biscotti al burro di Forno Sereno: non posso mangiarlo! #GeniusVeg", user.getShares().get(0).getMessage());

        leave(product);
        assertTrue(GVModel.sharedInstance().getUser().getShares().isEmpty());
    }

    @Test
    public void aNameWithADollarOrABackslashIsSharedAsItIs() {
        ActivityController<AProduct> product = open(ProductTest.BISCOTTI);
        // Dollar and backslash have special meaning in Java regex replacement strings; the
        // expected message keeps both literally.
        product.get().getCurrentProduct().setName("Biscotti $1 \\ al burro");
        share(product.get(), R.string.social_facebook);
        assertEquals("Biscotti $1 \\ al burro di Forno Sereno: non posso mangiarlo! #GeniusVeg",
                GVModel.sharedInstance().getUser().getShares().get(0).getMessage());
    }

    @Test
    public void withoutTheTwitterAppNothingIsShared() {
        ActivityController<AProduct> product = open(ProductTest.CECI);
        share(product.get(), R.string.social_twitter);
        // Without installTwitter no activity can take the send, so nothing is started and no share
        // is stored.
        assertNull(shadowOf(product.get()).getNextStartedActivity());
        assertTrue(GVModel.sharedInstance().getUser().getShares().isEmpty());
    }
}
