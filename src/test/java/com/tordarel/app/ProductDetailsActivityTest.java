/*
 * Robolectric tests of the product details screen, run against the Parse Server through
 * TestServer. The setup signs up a buyer and creates two products in one category, so the screen
 * has exactly one related product. That buyer becomes the current user and later the name on a
 * written review. open starts the screen with the desk lamp's id as the PRODUCT_ID extra and pumps
 * the main looper until both the title and the related list have arrived. The first two tests
 * build on open, while the third starts and destroys the screen before any data comes back.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordarel.app.CustomUIComponents.ExpandableTextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {
    /**
     * objectId of the category shared by both products.
     */
    private String category;
    /**
     * objectId of the product under test; the floor lamp exists only to appear in the related
     * list.
     */
    private String product;

    @Before
    public void productWithANeighbour() throws Exception {
        TestServer.signUp("Detail Buyer");
        category = TestServer.category("Lamps");
        product = TestServer.product(category, "Desk lamp", 12.5);
        TestServer.product(category, "Floor lamp", 40);
    }

    /** The details screen once the product and its related products have loaded. */
    private ProductDetailsActivity open() throws Exception {
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("PRODUCT_ID", product)).setup().get();
        RecyclerView related = details.findViewById(R.id.rvProducts);
        // A related count of 1 means the list holds the floor lamp but not the product being
        // shown.
        TestServer.waitFor(() -> "Desk lamp".equals(text(details, R.id.tvTitle)) && related.getAdapter().getItemCount() == 1);
        return details;
    }

    private static String text(ProductDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProductAndCountsTheView() throws Exception {
        ProductDetailsActivity details = open();
        // The stored price 12.5 is shown with two decimals.
        assertEquals("$12.50", text(details, R.id.tvPrice));
        // The product is seeded with TotalStock 20 and StockSold 5, and the shown 15.0 is their
        // difference.
        assertEquals("Availability: 15.0", text(details, R.id.tvStock));
        assertEquals("SKU: " + product, text(details, R.id.tvSKU));
        // The product is seeded with Views 3 and the screen shows 4. The wait below checks that
        // the server copy also reaches 4, so this opening was counted once.
        assertEquals("Views: 4", text(details, R.id.tvViews));
        // The category name comes from a separate fetch through the pointer, so it is waited for
        // on its own.
        TestServer.waitFor(() -> "Lamps".equals(text(details, R.id.tvCategory)));
        TestServer.waitFor(() -> {
            try {
                return TestServer.get(Constants.PRODUCTS_CLASS, product).getInt(Constants.PRODUCT_VIEWS) == 4;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a REST failure is wrapped.
                throw new RuntimeException(e);
            }
        });

        ExpandableTextView description = details.findViewById(R.id.tvDescription);
        // The stored description is the HTML paragraph around this text, so only the text is left,
        // trimmed of surrounding whitespace.
        assertEquals("About Desk lamp", description.getText().toString().trim());
        // The first tap hides the description and the second shows it again.
        details.findViewById(R.id.descriptionToggle).performClick();
        assertEquals(View.GONE, description.getVisibility());
        details.findViewById(R.id.descriptionToggle).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());

        TextView shortText = details.findViewById(R.id.tvShortDescription);
        details.findViewById(R.id.shortDes).performClick();
        assertEquals(View.VISIBLE, shortText.getVisibility());
        assertEquals("Short Desk lamp", shortText.getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.additional).getVisibility());

        // Image1 and Image2 both hold a picture, so the shared static list has two entries.
        assertEquals(2, Utils.selectedProductImages.size());
        details.findViewById(R.id.image2).performClick();
        Intent gallery = shadowOf(details).getNextStartedActivity();
        assertEquals(AdPhotos.class.getName(), gallery.getComponent().getClassName());
        // Tapping the second image opens the gallery at index 1.
        assertEquals(1, gallery.getIntExtra("index", -1));
    }

    @Test
    public void reviewsAreListedNewestFirstAndAWrittenOneIsSaved() throws Exception {
        // Three reviews are seeded, two approved and one pending; the pending one must be neither
        // counted nor listed.
        TestServer.create(Constants.REVIEWS_CLASS, "{\"ProductPointer\":" + TestServer.pointer(Constants.PRODUCTS_CLASS, product)
                + ",\"Name\":\"Old Reviewer\",\"Email\":\"old@tordarel.test\",\"ReviewBody\":\"Fine\",\"Rating\":4,\"isApprovedByAdmin\":true}");
        TestServer.create(Constants.REVIEWS_CLASS, "{\"ProductPointer\":" + TestServer.pointer(Constants.PRODUCTS_CLASS, product)
                + ",\"Name\":\"New Reviewer\",\"Email\":\"new@tordarel.test\",\"ReviewBody\":\"Great\",\"Rating\":5,\"isApprovedByAdmin\":true}");
        TestServer.create(Constants.REVIEWS_CLASS, "{\"ProductPointer\":" + TestServer.pointer(Constants.PRODUCTS_CLASS, product)
                + ",\"Name\":\"Waiting Reviewer\",\"Email\":\"wait@tordarel.test\",\"ReviewBody\":\"Unread\",\"Rating\":5,\"isApprovedByAdmin\":false}");
        ProductDetailsActivity details = open();
        // Only the two approved reviews are counted.
        TestServer.waitFor(() -> "REVIEWS (2)".equals(text(details, R.id.tvReviews)));
        RecyclerView list = details.findViewById(R.id.rvReviews);
        // The review list starts collapsed and tapping its header expands it.
        assertEquals(View.GONE, list.getVisibility());
        details.findViewById(R.id.tvReviews).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        details.findViewById(R.id.add_comment).performClick();
        // With the comment box empty, the tap only shows this toast.
        assertEquals("Write about the product", ShadowToast.getTextOfLatestToast());

        ((EditText) details.findViewById(R.id.write_comment)).setText("Bright and steady");
        details.findViewById(R.id.add_comment).performClick();
        // The written review is counted at once even though it is stored unapproved, so the count
        // goes from 2 to 3.
        TestServer.waitFor(() -> "REVIEWS (3)".equals(text(details, R.id.tvReviews)));
        JSONArray saved = TestServer.find(Constants.REVIEWS_CLASS, "{\"ReviewBody\":\"Bright and steady\"}").getJSONArray("results");
        // The name comes from the signed-in buyer's full name; the test picks no rating and 5 is
        // stored.
        assertEquals("Detail Buyer", saved.getJSONObject(0).getString("Name"));
        assertEquals(5, saved.getJSONObject(0).getInt("Rating"));
        assertEquals(false, saved.getJSONObject(0).getBoolean("isApprovedByAdmin"));

        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // Position 0 holds the later-created approved review, so the list runs newest first, while
        // the written review is appended after them at position 2.
        assertEquals("Great", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvReview)).getText().toString());
        assertEquals("Bright and steady", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvReview)).getText().toString());
        // The date cell shows today's date as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void leavingBeforeTheProductArrivesIsNoCrash() throws Exception {
        // create() without start or resume, then destroy(), so the product query answers an
        // activity that is already gone.
        Robolectric.buildActivity(ProductDetailsActivity.class, new Intent().putExtra("PRODUCT_ID", product)).create().destroy();
        // Passing requires the loading indicator in Utils to be cleared even though the screen was
        // destroyed.
        TestServer.waitFor(() -> Utils.hud == null);
    }
}
