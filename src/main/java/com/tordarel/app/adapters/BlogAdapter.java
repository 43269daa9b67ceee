/*
 * Binds blog posts held as Parse objects into RecyclerView rows. Each row loads the post's cover
 * image with Glide, fills title, description, category name and a byline, and opens
 * BlogDetailsActivity when tapped. Two lists are kept: listdata holds every post and
 * listdataFiltered holds the rows actually shown, and the Filter from getFilter replaces
 * listdataFiltered with matches taken from listdata. Row width depends on the static ItemsCount,
 * which every instance shares.
 */
package com.tordarel.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.BlogDetailsActivity;
import com.tordarel.app.Constants;
import com.tordarel.app.R;
import com.tordarel.app.Utils;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.ViewHolder> implements Filterable {

    /**
     * Shared by all BlogAdapter instances and read on every bind: 0 gives half-width rows, any
     * other value gives full-width rows.
     */
    public static int ItemsCount = 0;

    private List<ParseObject> listdata;
    /**
     * Starts as the same list object as listdata, so until a filter result is published the rows
     * shown are the full list, including later changes made to it.
     */
    private List<ParseObject> listdataFiltered;

    Context mContext;

    public BlogAdapter(List<ParseObject> listdata, Context context) {
        this.listdata = listdata;
        this.listdataFiltered = listdata;
        this.mContext = context;
    }

    @Override
    public BlogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_blog, parent, false);
        BlogAdapter.ViewHolder viewHolder = new BlogAdapter.ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BlogAdapter.ViewHolder holder,
                                 final int position) {
        final ParseObject myListData = listdataFiltered.get(position);

        // replaceAll treats PARSE_APP_ID as a regular expression and swaps each match in the file
        // URL for PARSE_OLD_APP_ID.
        final String coverImageURL = myListData.getParseFile(Constants.BLOG_POSTS_IMAGE1).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);
        if (coverImageURL.contains(".")) {
            // The extension is everything from the last dot on. For a URL ending in cover.gif it
            // is ".gif", which contains "gif" and makes Glide decode an animated GIF, while ".jpg"
            // takes the plain load.
            String extension = coverImageURL.substring(coverImageURL.lastIndexOf("."));
            if (extension.contains("gif")) {
                Glide.with(mContext).asGif().load(coverImageURL).into(holder.blogCoverImage);
            } else {
                Glide.with(mContext).load(coverImageURL).into(holder.blogCoverImage);
            }
        } else {
            Glide.with(mContext).load(coverImageURL).into(holder.blogCoverImage);
        }

        if (ItemsCount == 0) {
            // Widths come from Utils.getWidth minus 40. If it returns 1080, ItemsCount 0 gives
            // 1080 / 2 - 40 = 500 and any other value gives 1040. The params are set on every
            // bind, so a recycled row takes the width for the current ItemsCount.
            holder.mainLayout.getLayoutParams().width = Utils.getWidth(mContext) / 2 - 40;
        } else {
            holder.mainLayout.getLayoutParams().width = (Utils.getWidth(mContext)) - 40;
        }

        holder.tvBlogDescription.setText(myListData.getString(Constants.BLOG_POSTS_DESCRIPTION));
        holder.tvBlogTitle.setText(myListData.getString(Constants.BLOG_POSTS_TITLE));
        // The category name is read straight off the pointer, with no fetch here.
        holder.tvCategory.setText(myListData.getParseObject(Constants.BLOG_POSTS_CATEGORY).getString("CategoryName"));

        holder.tvDetails.setText("by Admin on " + Utils.getFormattedDateString("MM, yyyy-dd hh:mm a", myListData.getCreatedAt()));
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BlogDetailsActivity.class);
                // The post's objectId travels under the extra key PRODUCT_ID.
                intent.putExtra("PRODUCT_ID", myListData.getObjectId());
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return listdataFiltered.size();
    }

    /**
     * Truncates toward negative infinity at two decimals before formatting. 12.349 gives
     * floor(1234.9) / 100 = 12.34 and prints "12.34", not 12.35, and -1.234 gives -1.24.
     */
    public static String currencyFormat(double n) {
        n = Math.floor(n * 100) / 100;
        return String.format("%.2f", n);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDetails, tvCategory, tvBlogDescription, tvBlogTitle;
        ImageView blogCoverImage;
        View mainLayout;

        private ViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            tvDetails = itemView.findViewById(R.id.tvDetails);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            tvBlogDescription = itemView.findViewById(R.id.tvBlogDescription);
            tvBlogTitle = itemView.findViewById(R.id.tvBlogTitle);
            blogCoverImage = itemView.findViewById(R.id.blogCoverImage);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // performFiltering runs on a worker thread that Filter manages. An empty query
                // hands back listdata itself, restoring every post.
                String charString = charSequence.toString();
                // The list shown changes only in publishResults, on the UI thread
                List<ParseObject> matches;
                if (charString.isEmpty()) {

                    matches = listdata;
                } else {

                    List<ParseObject> filteredList = new ArrayList<>();
                    // Matches keep the order of listdata. For example, "Tea" matches a title
                    // "Green tea notes".
                    for (ParseObject row : listdata) {

                        // match on description or title, case-insensitive
                        if (row.getString(Constants.BLOG_POSTS_DESCRIPTION).toLowerCase().contains(charString.toLowerCase()) || row.getString(Constants.BLOG_POSTS_TITLE).toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    matches = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                listdataFiltered = (ArrayList<ParseObject>) filterResults.values;
                // All rows are rebound, since the old and new lists are not diffed.
                notifyDataSetChanged();
            }
        };

    }

}
