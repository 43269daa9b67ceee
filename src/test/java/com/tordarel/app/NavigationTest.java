/*
 * Opens CartActivity, then checks two things against the backend. The popup menu must hold one
 * item per screen, in a fixed order, each starting the right activity. The toolbar search must
 * find a product by its title in any case and open its details.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void menuReachesEveryScreenAndSearchOpensAProduct() throws Exception {
        TestServer.signUp("Nav Buyer");
        // The nanoTime suffix keeps the title unique among products left by other tests, so the
        // search returns exactly one result.
        String title = "Kettle" + System.nanoTime();
        String kettle = TestServer.product(TestServer.category("Kitchen"), title, 30);
        CartActivity screen = Robolectric.buildActivity(CartActivity.class).setup().get();

        screen.findViewById(R.id.menuButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // The expected screens in menu order; the size check below also rules out any extra items.
        Class<?>[] screens = {MainActivity.class, CategoriesListActivity.class, BlogsActivity.class,
                OrdersHistoryActivity.class, CartActivity.class, WebviewActivity.class, SettingsActivity.class};
        assertEquals(screens.length, menu.size());
        for (int i = 0; i < screens.length; i++) {
            // The test calls the popup's listener directly with each item instead of tapping it.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The contact entry opens WebviewActivity with WHAT set to "CONTACT".
            if (screens[i] == WebviewActivity.class) {
                assertEquals("CONTACT", opened.getStringExtra("WHAT"));
            }
        }

        // the search matches the title whatever its case
        RecyclerView results = screen.findViewById(R.id.rvSearch);
        ((EditText) screen.findViewById(R.id.etToolbarSearch)).setText(title.toLowerCase());
        // The results list stays hidden until there are matches, so the test waits for it to
        // become visible and bind its first row.
        TestServer.waitFor(() -> results.getVisibility() == View.VISIBLE && results.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, results.getAdapter().getItemCount());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping a result opens ProductDetailsActivity with the product's objectId as PRODUCT_ID.
        assertEquals(kettle, opened.getStringExtra("PRODUCT_ID"));
    }
}
