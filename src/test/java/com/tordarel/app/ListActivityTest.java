/*
 * Tests ListActivity, opened with a CATEGORY_ID extra, against the backend, with a user and
 * settings created before each test. It checks the header's name and count, sorting through the
 * spinner, the empty state, and that destroying the screen before its products load causes no
 * crash.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    @Before
    public void signedIn() throws Exception {
        TestServer.signUp("List Buyer");
        TestServer.settings();
    }

    /**
     * CATEGORY_ID is the extra the screen reads to choose which category to load.
     */
    private static ListActivity open(String categoryId) {
        return Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("CATEGORY_ID", categoryId)).setup().get();
    }

    private static String firstTitle(RecyclerView grid) {
        return ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ItemName)).getText().toString();
    }

    @Test
    public void headerCountAndSortingByPrice() throws Exception {
        String category = TestServer.category("Spices");
        TestServer.product(category, "Saffron", 19.99);
        TestServer.product(category, "Pepper", 1);
        TestServer.product(category, "Cumin", 4);
        ListActivity list = open(category);
        TextView header = list.findViewById(R.id.tvCategory);
        RecyclerView grid = list.findViewById(R.id.rvProducts);
        // The header is built as name followed by count in parentheses, for example "Spices(3)".
        TestServer.waitFor(() -> "Spices(3)".contentEquals(header.getText()) && grid.findViewHolderForAdapterPosition(0) != null);

        Spinner sort = list.findViewById(R.id.sortSpinner);
        // Spinner selection 1 puts the cheapest item first (Pepper at 1), and selection 2 puts the
        // dearest first (Saffron at 19.99).
        sort.setSelection(1);
        TestServer.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null && firstTitle(grid).equals("Pepper"));
        sort.setSelection(2);
        TestServer.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null && firstTitle(grid).equals("Saffron"));
        // The price shows two decimals after a "$", and sorting keeps all three items.
        assertEquals("$19.99", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemPrice)).getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void categoryWithoutProductsShowsNothingFound() throws Exception {
        ListActivity list = open(TestServer.category("Empty shelf"));
        TextView header = list.findViewById(R.id.tvCategory);
        // A category with no products still gets a header, with a count of 0.
        TestServer.waitFor(() -> "Empty shelf(0)".contentEquals(header.getText()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.nothingFound).getVisibility());
    }

    @Test
    public void leavingBeforeTheProductsArriveIsNoCrash() throws Exception {
        // The activity is created and destroyed at once, so any server answer arrives after
        // destroy. The test passes if Utils.hud becomes null without an exception.
        Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("CATEGORY_ID", TestServer.category("Soon gone"))).create().destroy();
        TestServer.waitFor(() -> Utils.hud == null);
    }
}
