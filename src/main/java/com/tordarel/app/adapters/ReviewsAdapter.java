/*
 * Shows Parse review records as rows with the reviewer's name, the first character of that name as
 * an initial badge, the review body, the creation date formatted as yyyy-MM-dd by Utils, and a
 * star rating. Rows are read straight from the list given to the constructor, with no filtering.
 */
package com.tordarel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordarel.app.Constants;
import com.tordarel.app.R;
import com.tordarel.app.Utils;
import com.parse.ParseObject;

import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ViewHolder> {
    Context mContext;
    private List<ParseObject> listdata;

    public ReviewsAdapter(List<ParseObject> listdata, Context mContext) {
        this.listdata = listdata;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_reviews, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ParseObject myListData = listdata.get(position);
        holder.tvUserName.setText(myListData.getString(Constants.REVIEWS_NAME));
        holder.tvReview.setText(myListData.getString(Constants.REVIEWS_BODY));
        // The badge text is the first character of the name, so "Alex" shows "A".
        holder.tvUserInitials.setText(myListData.getString(Constants.REVIEWS_NAME).charAt(0)+"");
        holder.tvDate.setText(Utils.getFormattedDateString("yyyy-MM-dd", myListData.getCreatedAt()));
        // The stored number is turned into its string and then parsed as a float, so 4 becomes "4"
        // and then 4.0f, and 3.5 becomes 3.5f.
        holder.ratingBar.setRating(Float.parseFloat(""+myListData.getNumber(Constants.REVIEWS_RATING)));
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }


    /**
     * Caches the rating bar and the four text views of one review row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RatingBar ratingBar;
        TextView tvUserName,tvUserInitials,tvDate,tvReview;

        private ViewHolder(View itemView) {
            super(itemView);
            this.ratingBar = itemView.findViewById(R.id.ratingBar);
            this.tvUserName = itemView.findViewById(R.id.tvUserName);
            this.tvUserInitials = itemView.findViewById(R.id.tvUserInitials);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvReview = itemView.findViewById(R.id.tvReview);

        }
    }



}
