/*
 * Shows the products of one category as a two-column grid under a header with the category's name,
 * product count and cover image. onCreate fetches the category named by the "CATEGORY_ID" intent
 * extra, then GetProducts runs the product query for it. The sort spinner later reruns GetProducts
 * with ordered queries against the same categoryObject. The toolbar logo is read from
 * MainActivity.settingsObject, so MainActivity must have loaded that row before this screen opens.
 */
package com.tordarel.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.adapters.ProductsAdapter;
import com.tordarel.app.adapters.SimpleSpinnerAdapter;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends AppCompatActivity {
    Context ctx = this;
    private TextView tvCategory;
    /**
     * Starts as an id-only pointer and is replaced by the fetched category once the fetch
     * succeeds; every sort query filters on it.
     */
    ParseObject categoryObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);

        Utils.SetUpToolbar(ctx,true);
        tvCategory = findViewById(R.id.tvCategory);

        Spinner spinner = findViewById(R.id.sortSpinner);

        // Positions in this list drive the switch in onItemSelected: 0 is only a label, 1 and 2
        // sort by price, 3 by creation time and 4 by views.
        List<String> sortOptions = new ArrayList<String>();
        sortOptions.add("Sort By");
        sortOptions.add("Price (Low to High)");
        sortOptions.add("Price (High to Low)");
        sortOptions.add("Latest");
        sortOptions.add("Popular");

        // Creating adapter for spinner
        SimpleSpinnerAdapter dataAdapter = new SimpleSpinnerAdapter(ctx,R.layout.item_spinner_textview, sortOptions);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.item_spinner_textview_dropdown);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Constants.PRODUCTS_CLASS);
                // Position 0 matches no case, so choosing "Sort By" runs no query and the grid
                // keeps its current results. Each case shows the HUD that GetProducts' callback
                // hides.
                switch(position){
                    case 1:
                        Utils.showHUD(ctx);
                        query.whereEqualTo(Constants.PRODUCT_CATEGORY_POINTER,categoryObject);
                        query.orderByAscending(Constants.PRODUCT_PRICE);
                        GetProducts(query,categoryObject);
                        break;
                    case 2:
                        Utils.showHUD(ctx);
                        query.whereEqualTo(Constants.PRODUCT_CATEGORY_POINTER,categoryObject);
                        query.orderByDescending(Constants.PRODUCT_PRICE);
                        GetProducts(query,categoryObject);
                        break;
                    case 3:
                        Utils.showHUD(ctx);
                        query.whereEqualTo(Constants.PRODUCT_CATEGORY_POINTER,categoryObject);
                        query.orderByDescending("createdAt");
                        GetProducts(query,categoryObject);
                        break;
                    case 4:
                        Utils.showHUD(ctx);
                        query.whereEqualTo(Constants.PRODUCT_CATEGORY_POINTER,categoryObject);
                        query.orderByDescending(Constants.PRODUCT_VIEWS);
                        GetProducts(query,categoryObject);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ImageView logo = findViewById(R.id.logo);
        String logoUrl = MainActivity.settingsObject.getParseFile(Constants.SETTINGS_LOGO).getUrl();
        if(logoUrl.contains(".")) {
            // Only the text after the last dot is tested. A URL ending in "logo.gif" yields ".gif"
            // and loads as an animated GIF, while "logo.png" yields ".png" and loads as a still
            // image. A URL with no dot also loads as a still image.
            if(logoUrl.substring(logoUrl.lastIndexOf(".")).contains("gif")){
                Glide.with(ctx).asGif().load(logoUrl).into(logo);
            }else{
                Glide.with(ctx).load(logoUrl).into(logo);
            }
        }else{
            Glide.with(ctx).load(logoUrl).into(logo);
        }

        Utils.showHUD(ctx);
        // createWithoutData builds a pointer holding only the id. fetchIfNeededInBackground then
        // loads its fields, including the name and image the header needs.
        categoryObject = ParseObject.createWithoutData(Constants.CATEGORIES_CLASS,getIntent().getExtras().getString("CATEGORY_ID"));
        categoryObject.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                if(e == null) {
                    categoryObject = object;
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Constants.PRODUCTS_CLASS);
                    query.whereEqualTo(Constants.PRODUCT_CATEGORY_POINTER, object);
                    GetProducts(query,object);
                }else{
                    Utils.hideHUD();
                    View noDataFound = findViewById(R.id.nothingFound);
                    noDataFound.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Each call makes a new empty list and adapter and sets them on the RecyclerView at once, so
     * an earlier result disappears before the new query returns. The object parameter supplies the
     * header's name and cover image.
     */
    private void GetProducts(final ParseQuery<ParseObject> query, final ParseObject object) {
        final List<ParseObject> products = new ArrayList<>();
        final ProductsAdapter adapter = new ProductsAdapter(products, ctx);
        final RecyclerView rvProducts = findViewById(R.id.rvProducts);
        rvProducts.setLayoutManager(new GridLayoutManager(ctx,2));
        rvProducts.setAdapter(adapter);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                Utils.hideHUD();
                // A screen already left loads nothing
                if(isDestroyed()){
                    return;
                }
                // objects can be null when the query fails, so the count falls back to 0. A
                // category named "Shoes" with 3 products reads "Shoes(3)".
                tvCategory.setText(object.getString(Constants.CATEGORIES_NAME)+"("+ (objects != null ? objects.size() : 0)+")");
                ImageView coverImage = findViewById(R.id.coverImage);
                // replaceAll treats PARSE_APP_ID as a regular expression and rewrites each match
                // in the image URL to PARSE_OLD_APP_ID before loading.
                Glide.with(ctx).load(object.getParseFile(Constants.CATEGORIES_IMAGE).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID)).into(coverImage);
                if(e == null){
                    // Each completed query sets nothingFound: it is hidden when products arrive
                    // and shown for an empty result or an error.
                    if(objects.size() > 0) {
                        findViewById(R.id.nothingFound).setVisibility(View.GONE);
                        products.addAll(objects);
                        adapter.notifyDataSetChanged();
                    }else{
                        View noDataFound = findViewById(R.id.nothingFound);
                        noDataFound.setVisibility(View.VISIBLE);
                    }
                }else{
                    View noDataFound = findViewById(R.id.nothingFound);
                    noDataFound.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

}
