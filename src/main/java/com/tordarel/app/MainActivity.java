/*
 * Builds the home screen from server rows, each loaded by its own Parse query: a settings row for
 * the logo, up to ten ordered layout sections, the active categories and a slider. The settings
 * row is kept in the static settingsObject, which ListActivity reads later. Each layout section
 * becomes one inflated section_layout view appended to mainLinearLayout. That view is either a
 * banner with a horizontal product carousel or a cover card whose button opens ListActivity for
 * the section's category, and GetCategories adds a categories grid after the first section. On
 * each resume the screen asks for location permission and, once it is granted, fills tvAddress
 * with the current address.
 */
package com.tordarel.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.adapters.CategoriesAdapter;
import com.tordarel.app.adapters.ProductsAdapter;
import com.tordarel.app.adapters.SliderAdapter;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Set by the settings query's callback and read by ListActivity for its logo. It stays null
     * until that query succeeds.
     */
    public static ParseObject settingsObject;
    Context ctx = this;
    private TextView tvAddress;
    LinearLayout mainLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.showHUD(ctx);
        tvAddress = findViewById(R.id.tvAddress);
        mainLinearLayout = findViewById(R.id.mainLinearLayout);
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        final ImageView logo = findViewById(R.id.logo);
        ParseQuery<ParseObject> settingsQuery = new ParseQuery<ParseObject>(Constants.SETTINGS_CLASS);
        // No ordering is set, so this takes the first settings row the query returns. On failure
        // settingsObject and the logo are left unchanged.
        settingsQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if(e == null){
                    // The row is stored before the destroyed check, so ListActivity can use it
                    // even when this screen is already gone.
                    settingsObject = object;
                    // A home already left loads no logo
                    if(isDestroyed()){
                        return;
                    }
                    String logoUrl = settingsObject.getParseFile(Constants.SETTINGS_LOGO).getUrl();
                    // Same suffix test as in ListActivity: the text after the last dot decides
                    // between a GIF load and a still image load.
                    if(logoUrl.contains(".")) {
                        if(logoUrl.substring(logoUrl.lastIndexOf(".")).contains("gif")){
                            Glide.with(ctx).asGif().load(logoUrl).into(logo);
                        }else{
                            Glide.with(ctx).load(logoUrl).into(logo);
                        }
                    }else{
                        Glide.with(ctx).load(logoUrl).into(logo);
                    }
                }
            }
        });

        // A single Animation instance fades alpha between 0.5 and 1, reversing forever. Every
        // banner section's back and next arrows share it, so they all pulse together.
        final Animation startAnimation = new AlphaAnimation(0.5f, 1);
        startAnimation.setDuration(2000); //You can manage the blinking time with this parameter
        startAnimation.setStartOffset(20);
        startAnimation.setRepeatMode(Animation.REVERSE);
        startAnimation.setRepeatCount(Animation.INFINITE);

        // Sections come back sorted by SECTION_INDEX, at most 10 of them. Each row's category
        // pointer is included, so getParseObject on it returns the fetched category.
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Constants.APP_HOME_PAGE_LAYOUT_CLASS);
        query.addAscendingOrder(Constants.SECTION_INDEX);
        query.include(Constants.SECTION_CATEGORY);
        query.setLimit(10);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(isDestroyed()){
                    return;
                }
                if(e == null){
                    if(objects.size() > 0){
                        // sectionCount counts processed sections. At sectionCount == 1 the
                        // categories section is added before the second section's view, which places
                        // it right after the first section.
                        int sectionCount = 0;
                        for(final ParseObject object : objects){
                            // Worked example: with sections A, B and C, the second pass sees
                            // sectionCount 1 and adds categories before B. The container then
                            // reads A, categories, B, C.
                            if(sectionCount == 1){
                                GetCategories();
                            }
                            // The view is inflated with attachToRoot false and only added at the
                            // end of the pass. This lets a categories section added just before it
                            // land ahead of it.
                            View view = inflater.inflate(R.layout.section_layout, mainLinearLayout, false);
                            CardView card = view.findViewById(R.id.mainCard);
                            View bannerSection = view.findViewById(R.id.bannerSection);
                            // section_layout holds both a cover card and a banner section. This
                            // flag picks one, and each branch hides the other.
                            if(object.getBoolean(Constants.SECTION_DOSE_HAVE_BANNER)){
                                final RecyclerView rvProducts = view.findViewById(R.id.rvProducts);
                                rvProducts.setLayoutManager(new LinearLayoutManager(ctx,RecyclerView.HORIZONTAL,false));
                                List<ParseObject> products = new ArrayList<>();
                                final ProductsAdapter adapter = new ProductsAdapter(products,ctx);
                                rvProducts.setAdapter(adapter);
                                // Resets the static ProductsAdapter.ItemsCount, which is shared by
                                // every ProductsAdapter instance, before this carousel is filled.
                                ProductsAdapter.ItemsCount = 0;
                                final ImageView coverImage = view.findViewById(R.id.bannerImage);
                                card.setVisibility(View.GONE);
                                Glide.with(ctx).load(object.getParseFile(Constants.SECTION_BANNER_IMAGE).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID).replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID)).into(coverImage);
                                Log.e("<><><><>","ID = "+object.getParseObject(Constants.SECTION_CATEGORY).getObjectId());
                                // find() runs synchronously inside this callback, so each banner's
                                // products are loaded and the adapter notified before the loop
                                // moves on. A failure is logged and leaves that carousel empty.
                                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Constants.PRODUCTS_CLASS);
                                query.whereEqualTo(Constants.PRODUCT_CATEGORY_POINTER,object.getParseObject(Constants.SECTION_CATEGORY));
                                try {
                                    products.addAll(query.find());
                                    adapter.notifyDataSetChanged();
                                    Log.e("<><><><><>","OBJECTS FOUND "+products.size());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    Log.e("<><><><><>","OBJECTS NOT FOUND");
                                }

                                view.findViewById(R.id.nextIcon).startAnimation(startAnimation);

                                view.findViewById(R.id.nextIcon).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        LinearLayoutManager layoutManager = (LinearLayoutManager)rvProducts.getLayoutManager();
                                        // With 6 items and positions 0 and 1 fully visible, 1 < 5,
                                        // so the list scrolls to bring position 2 into view. Once
                                        // the last item is fully visible, a click does nothing.
                                        if (layoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1) {
                                            layoutManager.scrollToPosition(layoutManager.findLastCompletelyVisibleItemPosition() + 1);
                                        }
                                    }
                                });
                                view.findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        LinearLayoutManager layoutManager = (LinearLayoutManager)rvProducts.getLayoutManager();
                                        // Mirrors the next arrow. It brings in the item before the
                                        // first fully visible one and stops at position 0.
                                        if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                                            layoutManager.scrollToPosition(layoutManager.findFirstCompletelyVisibleItemPosition() - 1);
                                        }
                                    }
                                });
                                view.findViewById(R.id.backIcon).startAnimation(startAnimation);

                                TextView tvBannerHeading = view.findViewById(R.id.tvBannerHeading);
                                tvBannerHeading.setText(object.getString(Constants.SECTION_BANNER_TEXT));
                            }else{
                                // Cover sections hide the banner part. Heading, button text, text
                                // color and background image all come from the section row.
                                bannerSection.setVisibility(View.GONE);
                                final ImageView coverImage = view.findViewById(R.id.coverImage);
                                TextView tvHeading = view.findViewById(R.id.tvHeading);
                                TextView tvBtnText = view.findViewById(R.id.btnText);
                                View bookNow = view.findViewById(R.id.bookAction);
                                tvHeading.setText(object.getString(Constants.SECTION_HEADING));
                                tvBtnText.setText(object.getString(Constants.SECTION_BUTTON_TEXT));
                                // Color.parseColor throws unless the stored text is a form such as
                                // "#RRGGBB", "#AARRGGBB" or a known color name. A missing or
                                // malformed value keeps the layout's heading color.
                                try {
                                    int headingColor = Color.parseColor(object.getString(Constants.SECTION_TEXT_COLOR));
                                    tvHeading.setTextColor(headingColor);
                                } catch (IllegalArgumentException | NullPointerException colorError) {
                                    colorError.printStackTrace();
                                }
                                Glide.with(ctx).load(object.getParseFile(Constants.SECTION_BACKGROUND).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID)).into(coverImage);
                                bookNow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // open category
                                        Intent intent = new Intent(ctx,ListActivity.class);
                                        // The "CATEGORY_ID" key must match the extra ListActivity
                                        // reads in onCreate. The id comes from the included
                                        // SECTION_CATEGORY pointer.
                                        intent.putExtra("CATEGORY_ID",object.getParseObject(Constants.SECTION_CATEGORY).getObjectId());
                                        startActivity(intent);
                                    }
                                });
                            }
                            sectionCount++;
                            // sectionCount reaches objects.size() only on the final pass, so the
                            // HUD is hidden once, as the last section is added.
                            if(sectionCount == objects.size()){
                                Utils.hideHUD();
                            }
                            mainLinearLayout.addView(view);
                        }
                        // A single section still gets the categories after it
                        if(sectionCount == 1){
                            GetCategories();
                        }
                    }else{
                        // An empty section list, like a failed query, still shows the categories,
                        // here as the only section.
                        GetCategories();
                        Utils.hideHUD();
                    }
                }else{
                    GetCategories();
                    Utils.hideHUD();
                }
            }
        });

        // The slider loads independently of the sections. Its list is filled only on success and
        // otherwise stays empty.
        RecyclerView rvSlider = findViewById(R.id.rvSlider);
        rvSlider.setLayoutManager(new LinearLayoutManager(ctx,RecyclerView.HORIZONTAL,false));
        List<ParseObject> sliderItems = new ArrayList<>();
        final SliderAdapter adapter = new SliderAdapter(sliderItems,ctx);
        rvSlider.setAdapter(adapter);
        ParseQuery<ParseObject> sliderQuery = new ParseQuery<ParseObject>(Constants.SLIDER_CLASS);
        sliderQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null){
                    sliderItems.addAll(objects);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Queries active categories synchronously on the calling thread and appends one categories
     * section at the current end of mainLinearLayout, so where it lands depends on when it is
     * called. It reuses section_layout: the card, the banner image container and the next arrow
     * are hidden, and rvProducts becomes a two-column category grid. If the query throws, the
     * exception is printed and no section is added.
     */
    private void GetCategories() {
        List<ParseObject> categories = new ArrayList<>();
        ParseQuery<ParseObject> categoryQuery = new ParseQuery<ParseObject>(Constants.CATEGORIES_CLASS);
        categoryQuery.whereEqualTo(Constants.CATEGORIES_IS_ACTIVE, true);
        try {
            categories.addAll(categoryQuery.find());

            // Start Categories Section
            View view = LayoutInflater.from(ctx).inflate(R.layout.section_layout, mainLinearLayout, false);
            final CardView card = view.findViewById(R.id.mainCard);
            final RecyclerView rvCategories = view.findViewById(R.id.rvProducts);
            rvCategories.setLayoutManager(new GridLayoutManager(ctx,2));
            final CategoriesAdapter categoriesAdapter = new CategoriesAdapter(categories,ctx);
            rvCategories.setAdapter(categoriesAdapter);
            View bannerImageContainer = view.findViewById(R.id.BannerImageContainer);
            card.setVisibility(View.GONE);
            bannerImageContainer.setVisibility(View.GONE);
            view.findViewById(R.id.nextIcon).setVisibility(View.GONE);
            mainLinearLayout.addView(view);
            // end of Categories Section
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Every resume posts the toolbar setup to run 2000 ms later through a Handler on the main
        // thread's looper. It also asks for location permission again.
        final Handler handler = new Handler();
        final Runnable r = new Runnable()
        {
            public void run()
            {
                Utils.SetUpToolbar(ctx,true);
            }
        };

        handler.postDelayed(r, 2000);
        
        requestLocationPermission();
    }


    private void requestLocationPermission(){
        // Dexter checks both fine and coarse location together. onSameThread delivers the listener
        // callbacks on the thread that called check, here the main thread.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if(SmartLocation.with(ctx).location().state().locationServicesEnabled()){
                                SmartLocation.with(ctx).location().oneFix().start(new OnLocationUpdatedListener() {
                                    @Override
                                    public void onLocationUpdated(Location location) {
                                        // GPS Enabled
                                        tvAddress.setText(Utils.getCompleteAddressString(location.getLatitude(),location.getLongitude(),ctx));
                                    }
                                });
                            }else{
                                // GPS not enabled
                                tvAddress.setText("Click to enable GPS!");
                                tvAddress.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openLocationSettings();
                                    }
                                });

                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing any rationale to
                        // the user.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        // The positive button closes the dialog before opening this app's details page; the
        // negative button only closes it.
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name makes the system open this app's own
        // details page. openLocationSettings uses the same request code 101.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    // navigating user to location settings
    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 101);
    }
}
