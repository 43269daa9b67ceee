/*
 * Tests CheckOutActivity with a cart of two server products placed in AppPreferences before each
 * test. A successful order is looked up on the server by UserPointer and its fields are checked,
 * including that the cart ends empty. A missing address must show an alert and leave the cart
 * unchanged.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;
import com.tordarel.app.adapters.CartItemModal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckOutActivityTest {
    /**
     * objectIds returned by TestServer.product; the order's Items array is compared against them.
     */
    private String mug;
    private String plate;

    @Before
    public void cartWithTwoProducts() throws Exception {
        TestServer.signUp("Checkout Buyer");
        String category = TestServer.category("Tableware");
        mug = TestServer.product(category, "Mug", 4);
        plate = TestServer.product(category, "Plate", 6.5);
        // Read as quantity then unit price, these entries give the total asserted below: 2 × 4 + 1
        // × 6.5 = 14.50.
        AppPreferences.AddToCart(RuntimeEnvironment.getApplication(), new CartItemModal(mug, 2, 4));
        AppPreferences.AddToCart(RuntimeEnvironment.getApplication(), new CartItemModal(plate, 1, 6.5));
    }

    @Test
    public void placingTheOrderSavesItAndEmptiesTheCart() throws Exception {
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        // The total is shown with two decimals and a "Total: $" prefix.
        assertEquals("Total: $14.50", ((TextView) checkout.findViewById(R.id.tvTotal)).getText().toString());
        ((EditText) checkout.findViewById(R.id.etAddress)).setText("1 Market Street");
        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        // The activity finishes only after the order is placed, so the test waits on isFinishing
        // before querying the server.
        TestServer.waitFor(checkout::isFinishing);

        JSONObject order = TestServer.find("Orders", "{\"UserPointer\":"
                + TestServer.pointer("_User", ParseUser.getCurrentUser().getObjectId()) + "}").getJSONArray("results").getJSONObject(0);
        // Items keep the cart's order, and quantities are stored as strings, not numbers.
        assertEquals("[\"" + mug + "\",\"" + plate + "\"]", order.getJSONArray("Items").toString());
        assertEquals("[\"2\",\"1\"]", order.getJSONArray("ItemQuantity").toString());
        assertEquals(14.5, order.getDouble("GrandTotal"), 0.001);
        assertEquals("1 Market Street", order.getString("Address"));
        assertEquals("Pending", order.getString("OrderStatus"));
        assertTrue(AppPreferences.getCartItems(checkout).isEmpty());
    }

    @Test
    public void emptyAddressShowsTheAlert() {
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals("Please enter your delivery address",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed validation leaves both cart entries in place.
        assertEquals(2, AppPreferences.getCartItems(checkout).size());
    }
}
