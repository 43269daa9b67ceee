/*
 * Robolectric tests for the cart, run against a live backend through TestServer. The first test
 * seeds a user, settings, a category and two products, then taps each product card's book button
 * twice. It opens CartActivity, changes the quantities and deletes both rows, checking each step
 * against the cart stored in AppPreferences and against the count and total on screen. The second
 * test opens the cart with nothing seeded and expects the empty-state view.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordarel.app.adapters.CartItemModal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Reads the persisted quantity at a stored-cart index, so assertions check what AppPreferences
     * holds rather than what a row shows. The test passes an adapter position here, so it relies
     * on the rows being in the same order as the stored list.
     */
    private static int quantity(int index) {
        return AppPreferences.getCartItems(RuntimeEnvironment.getApplication()).get(index).getQuantity();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * lacks that id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void cardAddsOnceAndCartChangesQuantities() throws Exception {
        TestServer.signUp("Cart Buyer");
        TestServer.settings();
        String category = TestServer.category("Cups");
        TestServer.product(category, "Teapot", 7.25);
        TestServer.product(category, "Saucer", 3.40);
        ListActivity list = Robolectric.buildActivity(ListActivity.class,
                new Intent().putExtra("CATEGORY_ID", category)).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvProducts);
        TestServer.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);

        // Each card is tapped twice, and the test waits for its addCartProgress view to go GONE
        // between taps. The second tap therefore meets a product that is already in the cart. The
        // asserts below expect its quantity to stay at 1 and a dialog saying the product is
        // already there.
        for (int card = 0; card < 2; card++) {
            View book = grid.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.bookAction);
            for (int i = 0; i < 2; i++) {
                book.performClick();
                TestServer.waitFor(() -> book.findViewById(R.id.addCartProgress).getVisibility() == View.GONE);
            }
        }
        List<CartItemModal> items = AppPreferences.getCartItems(list);
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).getQuantity());
        assertEquals(1, items.get(1).getQuantity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The product is in your cart.", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // The badge counts distinct products (2), not taps (4) or summed quantities.
        assertEquals("2", text(list.getWindow().getDecorView(), R.id.tvCartCount));

        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView rows = cart.findViewById(R.id.rvProducts);
        // both rows filled in from the server
        TestServer.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null
                && !text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tvTitle).isEmpty()
                && !text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tvTitle).isEmpty());
        // Row order is not fixed, so the test finds whichever position shows Teapot and uses it
        // for both the row and the stored index.
        int teapot = "Teapot".equals(text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tvTitle)) ? 0 : 1;
        View row = rows.findViewHolderForAdapterPosition(teapot).itemView;
        row.findViewById(R.id.add).performClick();
        assertEquals(2, quantity(teapot));
        // Teapot 2 × 7.25 = 14.50, plus Saucer 1 × 3.40, gives 17.90.
        assertEquals("$17.90", text(cart.getWindow().getDecorView(), R.id.tvCartTotal));
        // Two subtracts from 2 would reach 0, but the assertion expects 1, so the quantity must
        // stop at 1.
        row.findViewById(R.id.subtract).performClick();
        row.findViewById(R.id.subtract).performClick();
        assertEquals(1, quantity(teapot));
        // both rows' delete within one second
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteImg).performClick();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteImg).performClick();
        // Deletion finishes asynchronously, so the test polls the stored cart instead of asserting
        // right after the clicks.
        TestServer.waitFor(() -> AppPreferences.getCartItems(cart).isEmpty());
        assertEquals("0", text(cart.getWindow().getDecorView(), R.id.tvCartCount));
    }

    @Test
    public void emptyCartShowsNothingFound() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.nothingFound).getVisibility());
    }
}
