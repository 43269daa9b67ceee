/*
 * Lists categories from Parse in a horizontal strip and shows the products of the selected
 * category in a two-column grid, with a search box that filters that grid. onCreate loads the
 * categories, then loads the products of the first one. Tapping a category stores its position and
 * reloads the products. Each getProducts call builds a fresh product list and adapter, and
 * replaces the search watcher so the box filters only the adapter now on screen.
 */
package com.tordarel.app;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordarel.app.adapters.CategoriesTextAdapter;
import com.tordarel.app.adapters.ProductsAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class CategoriesListActivity extends AppCompatActivity {
    Context ctx = this;
    /**
     * Kept as a field so the click handler can redraw every category row after the selection
     * changes.
     */
    CategoriesTextAdapter adapter;
    /**
     * Holds the same list the categories adapter was given, so items.get(position) in the click
     * handler matches the row that was tapped.
     */
    List<ParseObject> items = new ArrayList<>();
    // The search box's watcher for the category shown now
    TextWatcher searchWatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        Utils.showHUD(ctx);

        RecyclerView rvCategories = findViewById(R.id.rvCategories);
        rvCategories.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        adapter = new CategoriesTextAdapter(items, ctx, new CategoriesTextAdapter.ClickListener() {
            @Override
            public void onPositionClicked(int position, View v) {
                // This HUD is hidden by the products query callback in getProducts.
                Utils.showHUD(ctx);
                // The tapped position goes into a static field on the adapter class, and
                // notifyDataSetChanged redraws all rows so they can reflect it.
                CategoriesTextAdapter.SelectedItem = position;
                adapter.notifyDataSetChanged();
                getProducts(items.get(position));
            }

            @Override
            public void onLongClicked(int position) {

            }
        });
        rvCategories.setAdapter(adapter);

        //Get Data
        ParseQuery<ParseObject> categoriesQuery = new ParseQuery<>(Constants.CATEGORIES_CLASS);
        categoriesQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    // Appends into the list the adapter already holds, which is why notifying the
                    // adapter is enough to show the categories.
                    items.addAll(list);
                    adapter.notifyDataSetChanged();

                    Utils.SetUpToolbar(ctx, false);

                    // Only the first category is loaded automatically. With zero categories no
                    // products query runs, so the HUD has to be hidden here.
                    if (items.size() > 0) {
                        getProducts(items.get(0));
                    } else {
                        Utils.hideHUD();
                    }
                } else {
                    Utils.hideHUD();
                }
            }
        });

    }

    /**
     * Each call creates a new products list and adapter and attaches them to the grid. Earlier
     * results are therefore dropped instead of merged, and the grid stays empty until this query
     * returns.
     */
    private void getProducts(ParseObject category) {
        ParseQuery<ParseObject> query = new ParseQuery<>(Constants.PRODUCTS_CLASS);
        query.whereEqualTo(Constants.PRODUCT_CATEGORY_POINTER, category);

        final List<ParseObject> products = new ArrayList<>();
        // This local adapter is separate from the categories field of the same name. The query
        // callback and the search watcher below both capture this one.
        final ProductsAdapter adapter = new ProductsAdapter(products, ctx);


        RecyclerView rvProducts = findViewById(R.id.rvProducts);
        rvProducts.setLayoutManager(new GridLayoutManager(ctx, 2));
        rvProducts.setAdapter(adapter);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> foundProducts, ParseException e) {
                // The HUD is hidden before any branch runs, so it goes away on success, on an
                // empty result and on error.
                Utils.hideHUD();
                if (e == null) {
                    // The empty-state view is set again for every category, so it hides when a
                    // later category has products.
                    if (foundProducts.size() <= 0) {
                        findViewById(R.id.nothingFound).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.nothingFound).setVisibility(View.GONE);
                        products.addAll(foundProducts);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    findViewById(R.id.nothingFound).setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });

        //Search
        EditText etSearch = findViewById(R.id.etSearch);
        etSearch.setHint("Search here");
        // Removing the previous watcher before adding a new one leaves a single listener. Without
        // it, each category tap would add another watcher that keeps filtering an adapter no
        // longer shown.
        etSearch.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filter your list from your input
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etSearch.addTextChangedListener(searchWatcher);
    }



    @Override
    public void onResume() {
        super.onResume();
    }
}
