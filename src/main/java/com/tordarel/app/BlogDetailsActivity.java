/*
 * Shows one blog post whose objectId arrives as the "PRODUCT_ID" extra. A progress HUD covers the
 * fetch, and its callback fills the title, date, description, category and up to three images,
 * then loads a horizontal row of up to ten other posts. Each image URL shown is also appended, in
 * display order, to this screen's own list, which Utils.selectedProductImages points at for the
 * AdPhotos viewer. Tapping an image opens that viewer at its page. On a failed fetch only an alert
 * with the error message is shown.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.adapters.BlogAdapter;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class BlogDetailsActivity extends AppCompatActivity {

    Context ctx = this;
    // This post's images, handed back to AdPhotos whenever this screen is on top again
    List<String> postImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blog_detail);

        findViewById(R.id.actionback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass's back handling directly, which closes this screen.
                BlogDetailsActivity.super.onBackPressed();
            }
        });

        // Hidden at the start of the post fetch callback; hideHUD is called again when the related
        // posts arrive.
        Utils.showHUD(ctx);

        final TextView tvTitle = findViewById(R.id.tvTitle);
        final TextView tvTitle2 = findViewById(R.id.tvBlogTitle);

        final ImageView Image1 = findViewById(R.id.displayImage);
        final ImageView Image2 = findViewById(R.id.displayImage2);
        final ImageView Image3 = findViewById(R.id.displayImage3);


        // Fades the next icon between half and full opacity over 2 seconds, reversing each time
        // and repeating forever after a 20 ms offset. It starts only once the post has loaded.
        Animation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(2000); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        // A new list before the fetch, so images from a previously viewed post don't reach
        // AdPhotos. Its order follows the add() calls below.
        Utils.selectedProductImages = postImages = new ArrayList<>();

        Bundle b = getIntent().getExtras();
        String postId = b.getString("PRODUCT_ID");

        // Builds a reference that carries only the objectId, so fetchIfNeededInBackground has no
        // data yet and downloads the post's fields before calling done.
        ParseObject blogPostObject = ParseObject.createWithoutData(Constants.BLOG_POSTS_CLASS, postId);
        blogPostObject.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                Utils.hideHUD();
                // A screen already left loads nothing
                if (isDestroyed()) {
                    return;
                }
                if (e == null) {

                    // Starts empty and is handed to the adapter now. The related-posts callback
                    // fills it and notifies the adapter, so the row stays empty until that query
                    // returns.
                    List<ParseObject> posts = new ArrayList<>();

                    ParseQuery query = new ParseQuery(Constants.BLOG_POSTS_CLASS);
                    query.include(Constants.BLOG_POSTS_CATEGORY);
                    // Leaves out the post being shown and caps the row at ten posts, each with its
                    // category object included.
                    query.whereNotEqualTo("objectId", object.getObjectId());
                    query.setLimit(10);

                    BlogAdapter adapter = new BlogAdapter(posts, ctx);

                    RecyclerView rvProducts = findViewById(R.id.rvProducts);
                    rvProducts.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
                    rvProducts.setAdapter(adapter);

                    // A failed query only prints the stack trace, so the row stays empty and no
                    // message is shown.
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            Utils.hideHUD();

                            if (e == null) {

                                posts.addAll(objects);
                                adapter.notifyDataSetChanged();

                            } else {
                                e.printStackTrace();
                            }

                        }
                    });

                    findViewById(R.id.nextIcon).startAnimation(anim);
                    findViewById(R.id.nextIcon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayoutManager rvLayoutManager = (LinearLayoutManager) rvProducts.getLayoutManager();

                            // Scrolls one item past the last fully visible one and stops at the
                            // end. For example, with 10 posts and items 0 to 3 fully visible it
                            // scrolls to 4; at 9, which equals the count minus 1, nothing moves.
                            // If no item is fully visible the call returns -1, and the row scrolls
                            // to 0.
                            if (rvLayoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1) {
                                rvLayoutManager.scrollToPosition(rvLayoutManager.findLastCompletelyVisibleItemPosition() + 1);
                            }
                        }
                    });


                    final TextView tvDescription = findViewById(R.id.tvBlogDescription);

                    TextView tvDetails = findViewById(R.id.tvDetails);
                    tvDetails.setText("by Admin on " + Utils.getFormattedDateString("MM, yyyy-dd hh:mm a", object.getCreatedAt()));

                    final TextView tvCategory = findViewById(R.id.tvCategory);
                    tvTitle.setText(object.getString(Constants.BLOG_POSTS_TITLE));
                    tvTitle2.setText(object.getString(Constants.BLOG_POSTS_TITLE));


                    String description = object.getString(Constants.BLOG_POSTS_DESCRIPTION);//the imported html code

                    // The backreference needs the closing tag text to equal everything inside the
                    // opening brackets. So "<p></p>" and "<b></b>" are removed, but "<p
                    // class="x"></p>" stays, as does a pair with whitespace between its tags.
                    description = description.replaceAll("<([^>]*)></\\1>",""); // THIS REMOVES EMPTY TAGS...

                    // The match is non-greedy, so it ends at the first ">" after "<img": "<img
                    // src="a.jpg">Text" becomes "Text". Since "." does not match line breaks here,
                    // an img tag split over several lines is left in.
                    description = description.replaceAll("<img.+?>", ""); // REMOVES IMAGE TAGS

                    // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API
                    // 24, so older devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));

                    } else {
                        tvDescription.setText(Html.fromHtml(description));
                    }


                    // The post was fetched without include, so its category is a reference that
                    // may hold no data. Fetching it fills the label later; a failed fetch leaves
                    // the label unchanged.
                    object.getParseObject(Constants.BLOG_POSTS_CATEGORY).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject item, ParseException e) {
                            if (e == null) {
                                tvCategory.setText(item.getString(Constants.CATEGORIES_NAME));
                            }
                        }
                    });

                    // Every image URL gets the same rewrite: each regex match of
                    // Constants.PARSE_APP_ID is replaced by Constants.PARSE_OLD_APP_ID. The
                    // address loaded here and the one stored for AdPhotos are therefore identical.
                    String image1 = object.getParseFile(Constants.BLOG_POSTS_IMAGE1).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);

                    if (image1.contains(".")) {
                        String imageExtension = image1.substring(image1.lastIndexOf("."));

                        if (imageExtension.contains("gif"))
                            Glide.with(ctx).asGif().load(image1).into(Image1);
                        else
                            Glide.with(ctx).load(image1).into(Image1);

                    } else {

                        Glide.with(ctx).load(image1).into(Image1);

                    }
                    Image1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(ctx, AdPhotos.class)
                                    .putExtra("index", 0 )
                                    .putExtra("productName", object.getString(Constants.BLOG_POSTS_TITLE))
                                    ;
                            startActivity(intent);

                        }
                    });
                    // image1's URL goes into the list first, so it is page 0 in AdPhotos, the
                    // index that Image1's click handler passes.
                    Utils.selectedProductImages.add(object.getParseFile(Constants.BLOG_POSTS_IMAGE1).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID));


                    // The second and third images are optional. Each view is made visible, given a
                    // click handler and has its URL added only when the post has that file.
                    if (object.getParseFile(Constants.BLOG_POSTS_IMAGE2) != null) {
                        String image2 = object.getParseFile(Constants.BLOG_POSTS_IMAGE2).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);

                        if (image2.contains(".")) {
                            String imageExtension = image2.substring(image2.lastIndexOf("."));

                            if (imageExtension.contains("gif"))
                                Glide.with(ctx).asGif().load(image2).into(Image2);
                            else
                                Glide.with(ctx).load(image2).into(Image2);

                        } else {

                            Glide.with(ctx).load(image2).into(Image2);

                        }
                        Utils.selectedProductImages.add(object.getParseFile(Constants.BLOG_POSTS_IMAGE2).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID));

                        Image2.setVisibility(View.VISIBLE);
                        Image2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Page 1, the position image2 takes in the list when present,
                                // because it is added right after image1.
                                Intent intent = new Intent(ctx, AdPhotos.class)
                                        .putExtra("index", 1)
                                        .putExtra("productName", object.getString(Constants.BLOG_POSTS_TITLE))
                                ;
                                startActivity(intent);

                            }
                        });
                    }

                    if (object.getParseFile(Constants.BLOG_POSTS_IMAGE3) != null) {
                        String image3 = object.getParseFile(Constants.BLOG_POSTS_IMAGE3).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);

                        if (image3.contains(".")) {
                            String imageExtension = image3.substring(image3.lastIndexOf("."));

                            if (imageExtension.contains("gif"))
                                Glide.with(ctx).asGif().load(image3).into(Image3);
                            else
                                Glide.with(ctx).load(image3).into(Image3);

                        } else {

                            Glide.with(ctx).load(image3).into(Image3);

                        }
                        Utils.selectedProductImages.add(object.getParseFile(Constants.BLOG_POSTS_IMAGE3).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID));

                        Image3.setVisibility(View.VISIBLE);
                        Image3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(ctx, AdPhotos.class)
                                        .putExtra("index", 2 )
                                        .putExtra("productName", object.getString(Constants.BLOG_POSTS_TITLE))
                                        ;
                                startActivity(intent);

                            }
                        });
                    }

                } else {
                    // The alert shows the fetch error's localized message, and the rest of the
                    // screen stays unfilled.
                    Utils.simpleAlert(e.getLocalizedMessage(), ctx);
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, when postImages is already the shared list,
        // so that first call changes nothing.
        Utils.selectedProductImages = postImages;
    }


}
