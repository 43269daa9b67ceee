/*
 * Drives CategoriesListActivity against the backend. Categories are purged and recreated so that
 * the first tab has no products and the second has three. The test checks the empty state,
 * switches tabs by tapping, and then types into the screen's search box, expecting it to narrow
 * the grid case-insensitively.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesListActivityTest {
    @Test
    public void tabsLoadTheirProductsAndTheSearchBoxFilters() throws Exception {
        TestServer.signUp("Tab Buyer");
        // Purging first makes these two categories the only tabs, so position 1 is always "Pots".
        TestServer.purge(Constants.CATEGORIES_CLASS);
        TestServer.category("Bread");
        String second = TestServer.category("Pots");
        TestServer.product(second, "Clay pot", 15);
        TestServer.product(second, "Steel pot", 25);
        TestServer.product(second, "Pot lid", 5);
        CategoriesListActivity screen = Robolectric.buildActivity(CategoriesListActivity.class).setup().get();
        RecyclerView tabs = screen.findViewById(R.id.rvCategories);
        RecyclerView grid = screen.findViewById(R.id.rvProducts);
        // the first tab has no products
        TestServer.waitFor(() -> tabs.findViewHolderForAdapterPosition(1) != null && screen.findViewById(R.id.nothingFound).getVisibility() == View.VISIBLE);
        // The toolbar search is hidden on this screen; filtering uses etSearch instead.
        assertEquals(View.GONE, screen.findViewById(R.id.etToolbarSearch).getVisibility());

        TextView secondTab = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvItem);
        assertEquals("Pots", secondTab.getText().toString());
        secondTab.performClick();
        // The grid loads asynchronously after the tab tap, so the test polls for all three Pots
        // products.
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.nothingFound).getVisibility());

        ((EditText) screen.findViewById(R.id.etSearch)).setText("CLAY");
        // "CLAY" matches only "Clay pot", so the filter ignores case and the grid shrinks from 3
        // to 1.
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Clay pot", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ItemName)).getText().toString());
    }
}
