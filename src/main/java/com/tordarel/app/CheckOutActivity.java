/*
 * Shows the cart total and, once a delivery address is entered, saves one Orders object for the
 * current user with the cart's product ids, quantities, total and address. The cart is read once
 * in onCreate, and the click listener uses that snapshot, so the screen does not refresh if the
 * cart changes while it is open. A successful save empties the stored cart and closes the screen.
 * A failure keeps the screen open with the server's message, so the user can tap again.
 */
package com.tordarel.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tordarel.app.adapters.CartItemModal;
import com.tordarel.app.adapters.ProductsAdapter;

import java.util.ArrayList;
import java.util.List;

public class CheckOutActivity extends AppCompatActivity {
    Context ctx = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        findViewById(R.id.actionBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Order lines from the local cart
        final List<String> items = new ArrayList<>();
        // Parallel to items: position i holds the quantity of the product at position i, kept as
        // text.
        final List<String> quantities = new ArrayList<>();
        double total = 0;
        for (CartItemModal item : AppPreferences.getCartItems(ctx)) {
            items.add(item.getObjectId());
            quantities.add(String.valueOf(item.getQuantity()));
            // Each line adds price times quantity, e.g. an item at 12.50 with quantity 2 adds
            // 25.00.
            total += item.getPrice() * item.getQuantity();
        }
        // total is reassigned in the loop, so the anonymous listener can only capture this final
        // copy.
        final double grandTotal = total;
        ((TextView) findViewById(R.id.tvTotal)).setText("Total: $" + ProductsAdapter.currencyFormat(grandTotal));

        final EditText etAddress = findViewById(R.id.etAddress);
        findViewById(R.id.btnPlaceOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = etAddress.getText().toString().trim();
                // The address is trimmed first, so an address of only spaces is also refused and
                // no order is sent.
                if (address.isEmpty()) {
                    Utils.simpleAlert("Please enter your delivery address", ctx);
                    return;
                }
                Utils.showHUD(ctx);
                ParseObject order = new ParseObject("Orders");
                order.put("UserPointer", ParseUser.getCurrentUser());
                order.put("Items", items);
                order.put("ItemQuantity", quantities);
                order.put("GrandTotal", grandTotal);
                order.put("Address", address);
                order.put("OrderStatus", "Pending");
                order.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Runs for both outcomes, so the progress dialog never stays up after the
                        // save finishes.
                        Utils.hideHUD();
                        if (e == null) {
                            // empty the cart
                            AppPreferences.setStringPreferences(ctx, AppPreferences.CART_OBJECTS, "[]");
                            Utils.ShowToast(ctx, "Your order has been placed!");
                            finish();
                        } else {
                            Utils.simpleAlert(e.getLocalizedMessage(), ctx);
                        }
                    }
                });
            }
        });
    }
}
