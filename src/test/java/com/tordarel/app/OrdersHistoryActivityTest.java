/*
 * Robolectric tests of the order-history screen, run against a live Parse Server seeded through
 * TestServer. The setup signs up a buyer and stores one order for them whose item list pairs a
 * product id that has no row with a real mug bought twice, so the screens must cope with a missing
 * product. openSheet opens the history, checks and taps the first row, and hands back the receipt
 * view inside the bottom sheet. Both tests start from that view.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersHistoryActivityTest {
    /**
     * objectId of the seeded order, which the sheet shows as its order id.
     */
    private String order;
    /**
     * Set by openSheet; the receipt test reads the activity's permission request from it, so
     * openSheet must run first.
     */
    private OrdersHistoryActivity history;

    @Before
    public void anOrderOfTwoMugsAndARemovedProduct() throws Exception {
        ParseUser user = TestServer.signUp("History Buyer");
        String mug = TestServer.product(TestServer.category("Mugs"), "Blue mug", 4);
        // Items and ItemQuantity are parallel arrays: the unknown id gets quantity 3 and the mug
        // gets 2. GrandTotal 8 is stored directly, not computed.
        order = TestServer.create("Orders", "{\"UserPointer\":" + TestServer.pointer("_User", user.getObjectId())
                + ",\"Items\":[\"removed01\",\"" + mug + "\"],\"ItemQuantity\":[\"3\",\"2\"],\"GrandTotal\":8,\"Address\":\"1 Market Street\",\"OrderStatus\":\"Pending\"}");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the history, taps the order and returns the bottom sheet's view. */
    private View openSheet() throws Exception {
        history = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
        RecyclerView orders = history.findViewById(R.id.rvMain);
        // Rows bind only after the order query returns, so the main looper is pumped until
        // position 0 exists.
        TestServer.waitFor(() -> orders.findViewHolderForAdapterPosition(0) != null);
        View row = orders.findViewHolderForAdapterPosition(0).itemView;
        // The count is the length of Items, 2, which still includes the product that no longer
        // exists.
        assertEquals("2 Total Item(s)", text(row, R.id.tvItemsCount));
        assertEquals("8 USD", text(row, R.id.tvPrice));
        row.performClick();
        // The sheet's fields fill in asynchronously, and only a dialog holding tvOrderId counts as
        // the sheet.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvOrderId) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        return sheet.findViewById(R.id.receiptView);
    }

    @Test
    public void tappedOrderShowsItsSheet() throws Exception {
        View sheet = openSheet();
        assertEquals("History Buyer", text(sheet, R.id.userName));
        assertEquals(order, text(sheet, R.id.tvOrderId));
        assertEquals("Pending", text(sheet, R.id.tvStatus));
        assertEquals("1 Market Street", text(sheet, R.id.tvDeliveryAddress));
        assertEquals("8 USD", text(sheet, R.id.tvTotalPrice) + " " + text(sheet, R.id.tvCurrency));
        RecyclerView items = sheet.findViewById(R.id.rv);
        TestServer.waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        // Only the mug resolves to a product, so the missing id and its quantity 3 are dropped,
        // leaving one row.
        assertEquals(1, items.getAdapter().getItemCount());
        // The mug's quantity 2 times its price 4 gives 8.0.
        assertEquals("2 Item 8.0 Price", text(items.findViewHolderForAdapterPosition(0).itemView, R.id.tvPrice));
    }

    /**
     * Robolectric has no native PdfDocument: its document is closed from the start, so startPage
     * throws. That throw shows the sheet's control reached createPdf with the sheet's bitmap.
     */
    @Test
    public void receiptControlAsksForStorageThenWritesThePdf() throws Exception {
        View sheet = openSheet();
        sheet.findViewById(R.id.saveReceipt).performClick();
        // On the first tap the permission is not yet granted, so the control only requests it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(history).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the same tap goes on to build the PDF.
        IllegalStateException noNativePdf = assertThrows(IllegalStateException.class,
                () -> sheet.findViewById(R.id.saveReceipt).performClick());
        assertEquals("document is closed!", noNativePdf.getMessage());
        assertEquals("createPdf", noNativePdf.getStackTrace()[2].getMethodName());
    }
}
