/*
 * Checks model rules on plain objects. The recents keep at most ten products and move a rescanned
 * one to the end, and the favourites keep at most forty with the newest first. A product's
 * compatibility for a diet follows a precedence among compatible, traces and incompatible, and a
 * product survives a Parcel round trip. product() builds a product with only a barcode, and
 * barcodes() renders a list as space-separated barcodes for compact assertions.
 */
package com.calvirel.geniusveg.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.allergies.GVCompatibility;
import com.calvirel.geniusveg.model.product.GVProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private static GVProduct product(String barcode) {
        GVProduct product = new GVProduct();
        product.setBarcode(barcode);
        return product;
    }

    private static String barcodes(java.util.List<GVProduct> products) {
        StringBuilder out = new StringBuilder();
        for (GVProduct product : products)
            out.append(product.getBarcode()).append(' ');
        // trim drops the space after the last barcode; an empty list gives an empty string.
        return out.toString().trim();
    }

    @Test
    public void recentsKeepTheTenNewestWithARescannedProductMovedToTheEnd() {
        GVUser user = new GVUser();
        // Eleven products, p0 to p10, are added, one over the limit, so the oldest, p0, is
        // dropped.
        for (int i = 0; i <= 10; i++)
            user.addRecent(product("p" + i));
        assertEquals("p1 p2 p3 p4 p5 p6 p7 p8 p9 p10", barcodes(user.getRecents()));
        // p5 is already present, so it moves to the end instead of being added twice, and the list
        // stays at ten.
        user.addRecent(product("p5"));
        assertEquals("p1 p2 p3 p4 p6 p7 p8 p9 p10 p5", barcodes(user.getRecents()));
    }

    @Test
    public void favouritesKeepTheFortyNewestAtTheFront() {
        GVUser user = new GVUser();
        // Forty-one additions with the newest at index 0 leave p40 first, p1 last and p0 dropped.
        for (int i = 0; i <= 40; i++)
            user.addFavourite(product("p" + i));
        assertEquals(40, user.getFavourites().size());
        assertEquals("p40", user.getFavourites().get(0).getBarcode());
        assertEquals("p1", user.getFavourites().get(39).getBarcode());
        // Re-adding p7 from the middle of the list brings it to the front.
        user.addFavourite(product("p7"));
        assertEquals("p7", user.getFavourites().get(0).getBarcode());
        user.removeFromFavourites(product("p7"));
        assertTrue(!user.isFavourite(product("p7")));
    }

    @Test
    public void compatibleOutranksTracesWhichOutrankIncompatible() {
        GVProduct product = product("p");
        assertEquals(GVCompatibility.UNKNOWN, product.getCompatibility(GVAllergy.VEGAN));
        // States are added weakest first, and each addition changes the reported value: traces
        // override incompatible and compatible overrides traces.
        product.addIncompatibility(GVAllergy.VEGAN);
        assertEquals(GVCompatibility.INCOMPATIBLE, product.getCompatibility(GVAllergy.VEGAN));
        product.addTraceOf(GVAllergy.VEGAN);
        assertEquals(GVCompatibility.TRACES_OF, product.getCompatibility(GVAllergy.VEGAN));
        product.addCompatibility(GVAllergy.VEGAN);
        assertEquals(GVCompatibility.COMPATIBLE, product.getCompatibility(13));
        // Only VEGAN was marked, so another diet stays UNKNOWN.
        assertEquals(GVCompatibility.UNKNOWN, product.getCompatibility(GVAllergy.PESCATARIAN));
    }

    @Test
    public void aProductCrossesAParcelWhole() {
        GVProduct product = product("8001234567897");
        product.setName("Biscotti");
        product.setBrand("Forno");
        product.setIngredients("burro, uova");
        product.setRating(4);
        product.setSent(true);
        product.addIncompatibility(GVAllergy.VEGAN);
        product.addTraceOf(GVAllergy.LACTO_VEGETARIAN);
        product.addCompatibility(GVAllergy.PESCATARIAN);
        product.addFaultyIngredient("uova");
        product.addFaultyIngredient("burro");

        Parcel parcel = Parcel.obtain();
        product.writeToParcel(parcel, 0);
        // The read position is rewound to 0 so that the creator reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        GVProduct copy = GVProduct.CREATOR.createFromParcel(parcel);

        assertEquals("8001234567897 Biscotti Forno burro, uova", copy.getBarcode() + " " + copy.getName() + " "
                + copy.getBrand() + " " + copy.getIngredients());
        // Size was never set and comes back null through the parcel.
        assertEquals(null, copy.getSize());
        assertEquals(4, copy.getRating());
        assertTrue(copy.isSent());
        assertEquals(GVCompatibility.INCOMPATIBLE, copy.getCompatibility(GVAllergy.VEGAN));
        assertEquals(GVCompatibility.TRACES_OF, copy.getCompatibility(GVAllergy.LACTO_VEGETARIAN));
        assertEquals(GVCompatibility.COMPATIBLE, copy.getCompatibility(GVAllergy.PESCATARIAN));
        // The faulty ingredients were added as uova, then burro, and come back as burro, uova.
        assertEquals(Arrays.asList("burro", "uova"), copy.getFaultyIngredients());
    }
}
