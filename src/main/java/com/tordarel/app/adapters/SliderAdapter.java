/*
 * Binds Parse slider records to colored cards for a RecyclerView. Each card gets an icon loaded by
 * Glide, a heading and a subheading, and a background color parsed from a stored color string. A
 * tap reads the record's click type and id: "CATEGORY" opens the list screen for that category,
 * and "PRODUCT" opens the product details screen. Rows are read straight from the constructor's
 * list.
 */
package com.tordarel.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.Constants;
import com.tordarel.app.ListActivity;
import com.tordarel.app.ProductDetailsActivity;
import com.tordarel.app.R;
import com.parse.ParseObject;

import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.ViewHolder> {
    Context mContext;
    private List<ParseObject> listdata;

    public SliderAdapter(List<ParseObject> listdata, Context mContext) {
        this.listdata = listdata;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_home_slider, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ParseObject myListData = listdata.get(position);
        // The icon URL gets the same app id replacement that the product adapters apply to product
        // images.
        String iconUrl = myListData.getParseFile(Constants.SLIDER_ICON).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);

        if(iconUrl.contains(".")){
            // For example, ".../banner.gif" gives ".gif", which loads through asGif so the
            // animation plays.
            String extension = iconUrl.substring(iconUrl.lastIndexOf("."));
            if(extension.contains("gif")){
                Glide.with(mContext).asGif().load(iconUrl).into(holder.coverImage);
            }else{
                Glide.with(mContext).load(iconUrl).into(holder.coverImage);
            }
        }else{
            Glide.with(mContext).load(iconUrl).into(holder.coverImage);
        }
        holder.tvSubHeading.setText(myListData.getString(Constants.SLIDER_SUBHEADING));
        // Color.parseColor accepts forms such as "#FF5722" or "#80FF5722" and throws
        // IllegalArgumentException on a string it cannot parse.
        holder.mainCard.setCardBackgroundColor(Color.parseColor(myListData.getString(Constants.SLIDER_COLOR_CODE)));
        holder.tvHeading.setText(myListData.getString(Constants.SLIDER_HEADING));

        holder.mainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "CATEGORY" and "PRODUCT" are handled, matched case-sensitively; any other
                // click type makes the tap do nothing.
                switch(myListData.getString(Constants.SLIDER_CLICKE_TYPE)){
                    case "CATEGORY":
                        Intent intent = new Intent(mContext, ListActivity.class);
                        intent.putExtra("CATEGORY_ID",myListData.getString(Constants.SLIDER_CLICKE_ID));
                        mContext.startActivity(intent);
                        break;
                    case "PRODUCT":
                        // Reuses the intent variable declared in the CATEGORY case, because every
                        // case label shares the one switch block scope.
                        intent = new Intent(mContext, ProductDetailsActivity.class);
                        intent.putExtra("PRODUCT_ID",myListData.getString(Constants.SLIDER_CLICKE_ID));
                        mContext.startActivity(intent);
                        break;
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }


    /**
     * Caches the two text views, the card and the icon of one slider row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeading,tvSubHeading;
        CardView mainCard;
        ImageView coverImage;

        private ViewHolder(View itemView) {
            super(itemView);
            this.tvHeading = itemView.findViewById(R.id.tvHeading);
            this.tvSubHeading = itemView.findViewById(R.id.tvSubHeading);
            this.mainCard = itemView.findViewById(R.id.mainCard);
            this.coverImage = itemView.findViewById(R.id.coverImage);

        }
    }



}
