/*
 * Shows the cart items kept in local app preferences as a vertical list, or reveals the "nothing
 * found" view when the cart is empty. onCreate sets the layout and toolbar, then GetProducts reads
 * the items and either attaches a CartAdapter or shows the empty state.
 */
package com.tordarel.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordarel.app.adapters.CartAdapter;
import com.tordarel.app.adapters.CartItemModal;

import java.util.List;

public class CartActivity extends AppCompatActivity {
    Context ctx = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        Utils.SetUpToolbar(ctx, true);
        GetProducts();

    }

    /**
     * Get List Of Products
     */
    private void GetProducts() {
        // The cart is read from local preferences, not the server, and a null result is handled
        // the same way as an empty list.
        List<CartItemModal> productsList = AppPreferences.getCartItems(ctx);
        if (productsList != null && productsList.size() > 0) {
            // Both click callbacks are empty, so tapping or long-pressing a cart row does nothing
            // on this screen.
            CartAdapter adapter = new CartAdapter(productsList, ctx, new CartAdapter.ClickListener() {
                @Override
                public void onPositionClicked(int position, View v) {

                }

                @Override
                public void onLongClicked(int position) {

                }
            });
            RecyclerView rv = findViewById(R.id.rvProducts);
            rv.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
            rv.setAdapter(adapter);

        } else {
            // In this branch no adapter is attached to the list, and only the empty-state view is
            // shown.
            findViewById(R.id.nothingFound).setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
