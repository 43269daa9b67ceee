/*
 * Robolectric tests for the gallery screen opened from a product's details, using TestServer
 * helpers to create the data. The first test follows a tap on the second thumbnail into AdPhotos,
 * then checks the pager, the title and the dismiss button. The second checks that a details screen
 * brought back to the front still feeds its own images to the gallery, after another product's
 * screen has overwritten the shared Utils.selectedProductImages list.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdPhotosTest {
    @Test
    public void galleryOpensAtTheTappedImage() throws Exception {
        TestServer.signUp("Gallery Buyer");
        String product = TestServer.product(TestServer.category("Rugs"), "Wool rug", 80);
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("PRODUCT_ID", product)).setup().get();
        // The details screen fills the shared image list asynchronously, so the test polls until
        // this product's two images are in it.
        TestServer.waitFor(() -> Utils.selectedProductImages.size() == 2);
        details.findViewById(R.id.image2).performClick();
        Intent tapped = shadowOf(details).getNextStartedActivity();

        AdPhotos gallery = Robolectric.buildActivity(AdPhotos.class, tapped).setup().get();
        UltraViewPager pager = gallery.findViewById(R.id.ultra_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the second image, matching the tapped image2 thumbnail.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Wool rug", ((TextView) gallery.findViewById(R.id.aphAdTitletxt)).getText().toString());
        gallery.findViewById(R.id.adphDismissButt).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void backFromAnotherProductTheGalleryShowsThisProductsImages() throws Exception {
        TestServer.signUp("Gallery Buyer");
        String category = TestServer.category("Rugs");
        String rug = TestServer.product(category, "Wool rug", 80);
        // a product with one picture
        String mat = TestServer.create(Constants.PRODUCTS_CLASS, "{\"ProductTitle\":\"Bath mat\",\"ProductPrice\":12,\"ProductCategory\":"
                + TestServer.pointer(Constants.CATEGORIES_CLASS, category) + ",\"Description\":\"<p>Mat</p>\",\"ShortDescription\":\"Mat\","
                + "\"AdditionalInfo\":\"Dry\",\"Image1\":" + TestServer.file() + ",\"Views\":0,\"TotalStock\":1,\"StockSold\":0}");
        ActivityController<ProductDetailsActivity> first = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("PRODUCT_ID", rug)).setup();
        TestServer.waitFor(() -> Utils.selectedProductImages.size() == 2);
        // The first screen is only stopped, not finished, as it would be with another product
        // opened on top of it.
        first.pause().stop();
        Robolectric.buildActivity(ProductDetailsActivity.class, new Intent().putExtra("PRODUCT_ID", mat)).setup();
        // The one-image product has now replaced the contents of the shared list.
        TestServer.waitFor(() -> Utils.selectedProductImages.size() == 1);

        first.restart().resume();
        first.get().findViewById(R.id.displayImage).performClick();
        Robolectric.buildActivity(AdPhotos.class, shadowOf(first.get()).getNextStartedActivity()).setup();
        // Two entries show that the resumed rug screen, not the mat, supplied the gallery's
        // images.
        assertEquals(2, AdPhotos.galleryList.size());
    }
}
