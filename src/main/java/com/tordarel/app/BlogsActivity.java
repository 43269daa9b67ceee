/*
 * Lists every post the blog query returns, newest first by createdAt, in a two-column grid under a
 * heading and a cover image. The heading text and cover image come from
 * MainActivity.settingsObject, which must already be loaded, with its blog image file set, before
 * this screen opens. The adapter is bound to an empty list at once. The query callback fills that
 * list and hides the progress HUD.
 */
package com.tordarel.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.adapters.BlogAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class BlogsActivity extends AppCompatActivity {

    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blog_list);

        findViewById(R.id.actionback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogsActivity.super.onBackPressed();
            }
        });

        Utils.showHUD(ctx);


        final List<ParseObject> blogs = new ArrayList<>();

        TextView tvHeading = findViewById(R.id.tvHeading);
        ImageView coverImage = findViewById(R.id.coverImage);

        tvHeading.setText(MainActivity.settingsObject.getString(Constants.SETTINGS_BLOG_TEXT));
        // Uses the same URL rewrite as the blog detail screen: each regex match of
        // Constants.PARSE_APP_ID becomes Constants.PARSE_OLD_APP_ID.
        Glide.with(ctx).load(MainActivity.settingsObject.getParseFile(Constants.SETTINGS_BLOG_IMAGE).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID)).into(coverImage);

        final BlogAdapter adapter = new BlogAdapter(blogs, ctx);

        RecyclerView rvBlogs = findViewById(R.id.rvBlogs);
        rvBlogs.setLayoutManager(new GridLayoutManager(ctx, 2));
        rvBlogs.setAdapter(adapter);


        ParseQuery query = new ParseQuery(Constants.BLOG_POSTS_CLASS);
        // Each returned post carries its category object, fetched in the same request.
        query.include(Constants.BLOG_POSTS_CATEGORY);

        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                Utils.hideHUD();

                // On error the HUD still hides, but the grid stays empty and no message is shown.
                if (e == null) {

                    blogs.addAll(objects);
                    adapter.notifyDataSetChanged();

                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
