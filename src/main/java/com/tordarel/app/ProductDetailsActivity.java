/*
 * Shows one product fetched from Parse by the id passed in the starting intent, then fills the
 * title, price, stock, description sections, category, up to five images and a row of up to ten
 * products from the same category. Loading runs in nested background callbacks: the product fetch
 * must succeed before reviews, recommendations, the category name, the cart button and the images
 * are set up. Reviews are loaded and written through GetReviews, which shares the reviews list and
 * adapter fields with the comment button. The image URLs go into a list that is shared through
 * Utils.selectedProductImages and is restored on every resume.
 */
package com.tordarel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.CustomUIComponents.ExpandableTextView;
import com.tordarel.app.adapters.CartItemModal;
import com.tordarel.app.adapters.ProductsAdapter;
import com.tordarel.app.adapters.ReviewsAdapter;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for a single product; everything except the back, checkout and description toggles is
 * wired only after the product fetch returns without error.
 */
public class ProductDetailsActivity extends AppCompatActivity {
    /**
     * The activity itself as a Context, so anonymous listeners and callbacks can use it without
     * writing ProductDetailsActivity.this.
     */
    Context ctx=this;
    /**
     * Holds the approved reviews from the server plus any review saved from this screen; the
     * adapter created in GetReviews reads this same list, so changes show after
     * notifyDataSetChanged.
     */
    final List<ParseObject> reviews = new ArrayList<>();
    // This product's images, handed back to AdPhotos whenever this screen is on top again
    List<String> productImages;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view looked up below comes from this layout, so this call must come before any
        // findViewById.
        setContentView(R.layout.activity_produt_detail);

        findViewById(R.id.actionback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass back handling directly, closing this screen the same way
                // the system back key would.
                ProductDetailsActivity.super.onBackPressed();
            }
        });

        // The progress HUD stays up until the product fetch callback hides it, whether the fetch
        // succeeded or failed.
        Utils.showHUD(ctx);


        final TextView tvTitle =  findViewById(R.id.tvTitle);
        final TextView tvTitle2 =  findViewById(R.id.tvTitle2);
        final ExpandableTextView tvDescription =  findViewById(R.id.tvDescription);
        // The same interpolator type is set for both directions and then again for each direction
        // separately, so either way the text overshoots its final height and settles back.
        tvDescription.setAnimationDuration(750L);

// set interpolators for both expanding and collapsing animations
        tvDescription.setInterpolator(new OvershootInterpolator());

// or set them separately
        tvDescription.setExpandInterpolator(new OvershootInterpolator());
        tvDescription.setCollapseInterpolator(new OvershootInterpolator());


        // The separate "more" view is hidden for good; expanding and collapsing go through the
        // descriptionToggle below instead.
        findViewById(R.id.tvDescriptionMore).setVisibility(View.GONE);
        findViewById(R.id.descriptionToggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible description is collapsed and then hidden, a hidden one is expanded and
                // then shown, so each tap flips between the two states.
                if(tvDescription.getVisibility()==View.VISIBLE){
                    tvDescription.collapse();
                    tvDescription.setVisibility(View.GONE);
                }else{
                    tvDescription.expand();
                    tvDescription.setVisibility(View.VISIBLE);
                }

            }
        });


        findViewById(R.id.checkoutAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens checkout with no extras, so the checkout screen gets nothing about this
                // product from this intent.
                Intent i = new Intent(ctx, CheckOutActivity.class);
                startActivity(i);
            }
        });

        final TextView tvPrice =  findViewById(R.id.tvPrice);
        final TextView tvCategory =  findViewById(R.id.tvCategory);
        final ImageView displayImage =  findViewById(R.id.displayImage);

        final ImageView Image1 =  findViewById(R.id.image1);
        final ImageView Image2 =  findViewById(R.id.image2);
        final ImageView Image3 =  findViewById(R.id.image3);
        final ImageView Image4 =  findViewById(R.id.image4);
        final ImageView Image5 =  findViewById(R.id.image5);

        // Fades between half and full opacity over 2000 ms each way, reversing forever after a 20
        // ms offset; it is started on nextIcon only once the product has loaded.
        Animation arrowAnimation = new AlphaAnimation(0.5f, 1.0f);

        arrowAnimation.setDuration(2000);
        arrowAnimation.setStartOffset(20);
        arrowAnimation.setRepeatMode(Animation.REVERSE);
        arrowAnimation.setRepeatCount(Animation.INFINITE);

        // Utils.selectedProductImages is shared state. It gets a new list before this product's
        // URLs are appended in order image 1 to 5, so no earlier product's images stay in it, and
        // onResume hands this list back after another product's screen.
        Utils.selectedProductImages = productImages = new ArrayList<>();

         // Precondition: the starting intent must carry a "PRODUCT_ID" string extra.
         // createWithoutData builds an object holding only that id, and the fetch below fills in
         // its fields from the Products class.
         final ParseObject productObject = ParseObject.createWithoutData(Constants.PRODUCTS_CLASS, getIntent().getExtras().getString("PRODUCT_ID"));

        productObject.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                // Hidden before the destroyed check, so the HUD is taken down even when the screen
                // has already closed.
                Utils.hideHUD();
                // A screen already left loads nothing
                if(isDestroyed()){
                    return;
                }
                if(e==null){
                    // The cart button is wired only after a successful fetch, so it can read the
                    // product id and price from the loaded object.
                    findViewById(R.id.bookAction).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // check if item in cart
                            CartItemModal cart = AppPreferences.CheckIfItemInCart(ctx, object.getObjectId());
                            // An item already in the cart is left as it is, so a second tap adds
                            // nothing; a new entry is created with the product id, 1 and the
                            // current price.
                            if(cart==null){
                                AppPreferences.AddToCart(ctx, new CartItemModal(object.getObjectId(), 1, object.getDouble(Constants.PRODUCT_PRICE)));

                            }

                            // The cart dialog and the right-hand cart menu are refreshed on every
                            // tap, whether or not the item was just added.
                            Utils.showCartDialog(ctx);


                            Utils.SetUpRightMenuCart(ctx);


                        }
                    });
                    // Reviews and the comment button are set up only here, so a failed product
                    // fetch leaves both unwired.
                    GetReviews(productObject);
                    // The view count is only incremented when the field already exists, so a
                    // missing field is never created here. The save sends an atomic increment and
                    // is not awaited, and the count shown below is this incremented local value.
                    // Availability below is total stock minus stock sold as doubles, so 20 and 5
                    // show "Availability: 15.0".
                    if (object.get(Constants.PRODUCT_VIEWS) != null) {

                        object.increment(Constants.PRODUCT_VIEWS);
                        object.saveInBackground();
                    }

                    // set other values
                    ((TextView) findViewById(R.id.tvStock)).setText("Availability: "+(object.getDouble(Constants.PRODUCT_TOTAL_STOCK)-object.getDouble(Constants.PRODUCT_STOCK_SOLD)));

                    ((TextView) findViewById(R.id.tvSKU)).setText("SKU: "+object.getObjectId());
                    ((TextView) findViewById(R.id.tvViews)).setText("Views: "+Utils.format(object.getLong(Constants.PRODUCT_VIEWS)));

                    // Recommended Products

                    final List<ParseObject> products = new ArrayList<>();
                    // Recommendations are products that share this product's category pointer,
                    // with this product itself excluded by objectId, capped at 10 results.
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Constants.PRODUCTS_CLASS);
                    query.whereEqualTo(Constants.PRODUCT_CATEGORY_POINTER, object.getParseObject(Constants.PRODUCT_CATEGORY_POINTER));
                    query.whereNotEqualTo("objectId", object.getObjectId());
                    query.setLimit(10);
                    // The adapter is bound to the empty products list first; the query callback
                    // fills that same list and notifies, so the row appears empty until results
                    // arrive.
                    final ProductsAdapter productsAdapter = new ProductsAdapter(products, ctx);
                    final RecyclerView rvProducts =  findViewById(R.id.rvProducts);
                    rvProducts.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
                    rvProducts.setAdapter(productsAdapter);

                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                            // The HUD was already hidden by the product callback, so this call
                            // repeats it after the recommendation query.
                            Utils.hideHUD();
                            if(e==null){

                                    products.addAll(list);
                                    productsAdapter.notifyDataSetChanged();

                            }else{
                                // A failed recommendation query only logs the trace, leaving the
                                // row empty.
                                e.printStackTrace();
                            }
                        }
                    });

                    findViewById(R.id.nextIcon).startAnimation(arrowAnimation);
                    findViewById(R.id.nextIcon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayoutManager llm = (LinearLayoutManager) rvProducts.getLayoutManager();
                            // Scrolls one item past the last fully visible one, and only while
                            // that is not the final item. With 10 items and item 3 last fully
                            // visible it scrolls to 4; with 0 items the test is -1 < -1, so
                            // nothing happens.
                            if (llm.findLastCompletelyVisibleItemPosition() < productsAdapter.getItemCount() - 1) {
                                llm.scrollToPosition(llm.findLastCompletelyVisibleItemPosition() + 1);
                            }
                        }
                    });

                    tvTitle.setText(object.getString(Constants.PRODUCT_TITLE));
                    tvTitle2.setText(object.getString(Constants.PRODUCT_TITLE));
                    String description = object.getString(Constants.PRODUCT_DESCRIPTION);
                    // The first pattern removes an opening tag directly followed by its matching
                    // closing tag, so "<p></p>" disappears while "<p>x</p>" stays. The second
                    // removes each img tag, lazily matching up to its first '>'.
                    description = description.replaceAll("<([^>]*)></\\1>", "").replaceAll("<img.+?>","");
                    // The two-argument Html.fromHtml with a mode flag exists from API 24; older
                    // devices use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvDescription.setText(Html.fromHtml(description,Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        tvDescription.setText(Html.fromHtml(description));
                    }
                    tvPrice.setText("$"+ProductsAdapter.currencyFormat(object.getDouble(Constants.PRODUCT_PRICE)));
                    // The short description section is shown only when that field is present; its
                    // header then toggles the text, which gets img tags removed and is trimmed but
                    // keeps empty tag pairs.
                    if (object.getString(Constants.PRODUCT_SHORT_DESCRIPTION) != null) {
                        findViewById(R.id.shortDes).setVisibility(View.VISIBLE);
                        final TextView tvShort = findViewById(R.id.tvShortDescription);
                        findViewById(R.id.shortDes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // toggle layout
                                if (tvShort.getVisibility() == View.VISIBLE) {
                                    tvShort.setVisibility(View.GONE);
                                } else {
                                    tvShort.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tvShort.setText(Html.fromHtml(object.getString(Constants.PRODUCT_SHORT_DESCRIPTION).replaceAll("<img.+?>","").trim(),Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            tvShort.setText(Html.fromHtml(object.getString(Constants.PRODUCT_SHORT_DESCRIPTION).replaceAll("<img.+?>","").trim()));
                        }
                    }


                    // Additional info follows the same rule as the short description: the section
                    // appears only when the field is non-null, and its header shows or hides the
                    // text.
                    if (object.getString(Constants.PRODUCT_ADDITIONAL_INFO) != null) {
                        findViewById(R.id.additional).setVisibility(View.VISIBLE);
                        final TextView tvAdditional = findViewById(R.id.tvAdditional);
                        findViewById(R.id.additional).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // toggle layout
                                if (tvAdditional.getVisibility() == View.VISIBLE) {
                                    tvAdditional.setVisibility(View.GONE);
                                } else {
                                    tvAdditional.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tvAdditional.setText(Html.fromHtml(object.getString(Constants.PRODUCT_ADDITIONAL_INFO).replaceAll("<img.+?>","").trim(),Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            tvAdditional.setText(Html.fromHtml(object.getString(Constants.PRODUCT_ADDITIONAL_INFO).replaceAll("<img.+?>","").trim()));
                        }
                    }
                    // The category pointer is fetched separately; on error the category label is
                    // left unchanged.
                    object.getParseObject(Constants.PRODUCT_CATEGORY_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject category, ParseException e) {
                            if(e==null){
                                tvCategory.setText(category.getString(Constants.CATEGORIES_NAME));

                            }
                        }
                    });


                    // set images

                    final String url = object.getParseFile(Constants.PRODUCT_IMAGE_1).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);
                    // The extension is everything from the last dot, so "x/photo.gif" gives ".gif"
                    // and is loaded as an animated GIF. A URL with no dot at all is loaded as an
                    // ordinary image.
                    if(url.contains(".")) {
                        String ext = url.substring(url.lastIndexOf("."));
                        if (ext.contains("gif")) {
                            Glide.with(ctx).asGif().load(url).into(displayImage);
                        } else {
                            Glide.with(ctx).load(url).into(displayImage);
                        }
                    }else{
                        Glide.with(ctx).load(url).into(displayImage);

                    }

                    displayImage.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {

                            // Each thumbnail opens the photo viewer with its fixed slot number, 0
                            // for the main image up to 4 for image 5, plus the product title.
                            startActivity(new Intent(ctx, AdPhotos.class).putExtra("index", 0).putExtra("productName", object.getString(Constants.PRODUCT_TITLE)));
                        }
                    });

                    // add to selected images array
                    Utils.selectedProductImages.add(object.getParseFile(Constants.PRODUCT_IMAGE_1).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID));


                    // The first image is shown in the large displayImage instead, so its small
                    // slot is always hidden.
                    Image1.setVisibility(View.GONE);

                    // Image 2
                    if(object.getParseFile(Constants.PRODUCT_IMAGE_2)!=null){
                        // Every occurrence of Constants.PARSE_APP_ID in the file URL is replaced
                        // by Constants.PARSE_OLD_APP_ID; replaceAll reads the first value as a
                        // regular expression. Images 2 to 5 are all handled the same way and
                        // appear only when their file field is set.
                        String url2 = object.getParseFile(Constants.PRODUCT_IMAGE_2).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);

                        if(url2.contains(".")) {
                            String ext2 = url2.substring(url2.lastIndexOf("."));
                            if (ext2.contains("gif")) {
                                Glide.with(ctx).asGif().load(url2).into(Image2);
                            } else {
                                Glide.with(ctx).load(url2).into(Image2);
                            }
                        }else{
                            Glide.with(ctx).load(url2).into(Image2);

                        }

                        // add to selected images
                        Utils.selectedProductImages.add(object.getParseFile(Constants.PRODUCT_IMAGE_2).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID));


                        // The slot becomes visible only once a file exists for it, so missing
                        // images leave their views unchanged.
                        Image2.setVisibility(View.VISIBLE);

                        Image2.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {

                                startActivity(new Intent(ctx, AdPhotos.class).putExtra("index", 1).putExtra("productName", object.getString(Constants.PRODUCT_TITLE)));

                            }
                        });
                    }

                    // Image 3
                    if(object.getParseFile(Constants.PRODUCT_IMAGE_3)!=null){
                        String url3 = object.getParseFile(Constants.PRODUCT_IMAGE_3).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);

                        if(url3.contains(".")) {
                            String ext3 = url3.substring(url3.lastIndexOf("."));
                            if (ext3.contains("gif")) {
                                Glide.with(ctx).asGif().load(url3).into(Image3);
                            } else {
                                Glide.with(ctx).load(url3).into(Image3);
                            }
                        }else{
                            Glide.with(ctx).load(url3).into(Image3);

                        }

                        // add to selected images
                        Utils.selectedProductImages.add(object.getParseFile(Constants.PRODUCT_IMAGE_3).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID));

                        // Image 3 follows the same pattern as image 2, and its URL is appended
                        // after any earlier ones in the shared list.
                        Image3.setVisibility(View.VISIBLE);

                        Image3.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {

                                startActivity(new Intent(ctx, AdPhotos.class).putExtra("index", 2).putExtra("productName", object.getString(Constants.PRODUCT_TITLE)));

                            }
                        });
                    }


                    // Image 4
                    if(object.getParseFile(Constants.PRODUCT_IMAGE_4)!=null){
                        String url4 = object.getParseFile(Constants.PRODUCT_IMAGE_4).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);

                        if(url4.contains(".")) {
                            String ext4 = url4.substring(url4.lastIndexOf("."));
                            if (ext4.contains("gif")) {
                                Glide.with(ctx).asGif().load(url4).into(Image4);
                            } else {
                                Glide.with(ctx).load(url4).into(Image4);
                            }
                        }else{
                            Glide.with(ctx).load(url4).into(Image4);

                        }

                        // add to selected images
                        Utils.selectedProductImages.add(object.getParseFile(Constants.PRODUCT_IMAGE_4).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID));

                        // Image 4 follows the same pattern; the list entry, visibility and click
                        // handler are all set only inside the null check.
                        Image4.setVisibility(View.VISIBLE);

                        Image4.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {

                                startActivity(new Intent(ctx, AdPhotos.class).putExtra("index", 3).putExtra("productName", object.getString(Constants.PRODUCT_TITLE)));

                            }
                        });
                    }

                    // Image 5
                    if(object.getParseFile(Constants.PRODUCT_IMAGE_5)!=null){
                        String url5 = object.getParseFile(Constants.PRODUCT_IMAGE_5).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);

                        if(url5.contains(".")) {
                            String ext5 = url5.substring(url5.lastIndexOf("."));
                            if (ext5.contains("gif")) {
                                Glide.with(ctx).asGif().load(url5).into(Image5);
                            } else {
                                Glide.with(ctx).load(url5).into(Image5);
                            }
                        }else{
                            Glide.with(ctx).load(url5).into(Image5);

                        }

                        // add to selected images
                        Utils.selectedProductImages.add(object.getParseFile(Constants.PRODUCT_IMAGE_5).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID));


                        // Image 5 is the last slot, so at most five URLs are ever added to the
                        // shared list for one product.
                        Image5.setVisibility(View.VISIBLE);

                        Image5.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {

                                startActivity(new Intent(ctx, AdPhotos.class).putExtra("index", 4).putExtra("productName", object.getString(Constants.PRODUCT_TITLE)));

                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Created in GetReviews and then used by the comment save callback to refresh the list after a
     * new review is added.
     */
    ReviewsAdapter reviewsAdapter;

    /**
     * Wires the comment box and the collapsible review list for the given product, then loads up
     * to 100 approved reviews, newest first, into the shared reviews list. A review saved here is
     * appended to that list and counted in the header at once.
     */
    private void GetReviews(final ParseObject object) {

        final TextView tvReviews = findViewById(R.id.tvReviews);
        final EditText write_comment = findViewById(R.id.write_comment);
        ImageView login_image = findViewById(R.id.login_image);
        // Loads the signed-in user's avatar next to the comment box, using the user avatar field.
        Utils.getParseImage(login_image, ParseUser.getCurrentUser(), Constants.USER_AVATAR);

        findViewById(R.id.add_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty text is refused with a toast; any other text, including
                // one of only spaces, is sent.
                if(write_comment.getText().toString().isEmpty()){
                    Utils.ShowToast(ctx, "Write about the product");
                    return;
                }
                Utils.showHUD(ctx);
                // Each new review is saved with a fixed rating of 5, the user's full name and
                // email, and isApprovedByAdmin set to false.
                final ParseObject entity = new ParseObject("Reviews");
                entity.put("ProductPointer", object);
                entity.put("Name", ParseUser.getCurrentUser().getString(Constants.USER_FULL_NAME));
                entity.put("Email", ParseUser.getCurrentUser().getEmail());
                entity.put("ReviewBody", write_comment.getText().toString());
                entity.put("Rating", 5);
                entity.put("isApprovedByAdmin", false);

                entity.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        Utils.hideHUD();
                        if(e==null){
                            // The saved review is appended locally and counted in the header
                            // straight away, although the query below only returns approved
                            // reviews, so it shows until the screen is loaded again.
                            reviews.add(entity);
                            tvReviews.setText("REVIEWS ("+reviews.size()+")");

                            reviewsAdapter.notifyDataSetChanged();
                            write_comment.setText("");
                        }else{
                            // On a failed save the text stays in the box, so the user can try
                            // again.
                            Utils.simpleAlert(e.getLocalizedMessage(), ctx);
                        }
                    }
                });
            }
        });
        final RecyclerView rvReviews =  findViewById(R.id.rvReviews);


        // The header starts at zero and the list starts hidden; tapping the header shows or hides
        // the list.
        tvReviews.setText("REVIEWS (0)");
        tvReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(rvReviews.getVisibility()==View.VISIBLE){
                    rvReviews.setVisibility(View.GONE);
                }else{
                    rvReviews.setVisibility(View.VISIBLE);
                    if(reviews.size()>0){
                        // Only runs when at least one review is loaded; it scrolls to position 1,
                        // the second review.
                        rvReviews.scrollToPosition(1);
                    }
                }
            }
        });
        rvReviews.setVisibility(View.GONE);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Constants.REVIEWS_CLASS);
        query.whereEqualTo(Constants.REVIEWS_PRODUCT_POINTER, object);
        // Only reviews the admin has approved are shown
        query.whereEqualTo("isApprovedByAdmin", true);
        query.orderByDescending("createdAt");
        query.setLimit(100);
        // The adapter reads the same reviews list that the query callback and the comment save
        // append to.
        reviewsAdapter = new ReviewsAdapter(reviews, ctx);
        rvReviews.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rvReviews.setAdapter(reviewsAdapter);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                Utils.hideHUD();
                if(e==null){
                    // The header count comes from the query result size, set before the results
                    // are added to the list.
                    tvReviews.setText("REVIEWS ("+list.size()+")");
                    reviews.addAll(list);

                    reviewsAdapter.notifyDataSetChanged();

                }else{
                    e.printStackTrace();
                    // A failed review load logs the trace and shows its message as a toast; the
                    // header stays at zero.
                    Utils.ShowToast(ctx, e.getLocalizedMessage());
                }
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when this is the same list already set there.
        // Because the list object itself is shared, URLs added later by the fetch callback still
        // appear through Utils.
        Utils.selectedProductImages = productImages;



    }
}
