/*
 * Binds category Parse objects to rows with an image and a name. The image is loaded with Glide,
 * as an animated GIF when the text after the URL's last dot contains "gif". Tapping the name opens
 * ListActivity with the category's objectId under CATEGORY_ID. The list is used as given, and
 * positions index it directly.
 */
package com.tordarel.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.Constants;
import com.tordarel.app.ListActivity;
import com.tordarel.app.R;
import com.parse.ParseObject;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private List<ParseObject> listdata;

    Context mContext;

    public CategoriesAdapter(List<ParseObject> listdata, Context context) {
        this.listdata = listdata;
        this.mContext = context;
    }

    @Override
    public CategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_home_categories, parent, false);
        CategoriesAdapter.ViewHolder viewHolder = new CategoriesAdapter.ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CategoriesAdapter.ViewHolder holder,
                                 final int position) {
        final ParseObject myListData = listdata.get(position);


        // PARSE_APP_ID is matched as a regular expression, and each match in the URL becomes
        // PARSE_OLD_APP_ID.
        final String coverImageURL = myListData.getParseFile(Constants.CATEGORIES_IMAGE).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);
        if (coverImageURL.contains(".")) {
            // The check is case-sensitive. "…/shoes.GIF" yields ".GIF", which does not contain
            // "gif", so it takes the plain load, while "…/sale.gif" takes asGif.
            String extension = coverImageURL.substring(coverImageURL.lastIndexOf("."));
            if (extension.contains("gif")) {
                Glide.with(mContext).asGif().load(coverImageURL).into(holder.coverImage);
            } else {
                Glide.with(mContext).load(coverImageURL).into(holder.coverImage);
            }
        } else {
            Glide.with(mContext).load(coverImageURL).into(holder.coverImage);
        }
        holder.tvHeading.setText(myListData.getString(Constants.CATEGORIES_NAME));
        // Only the heading text is clickable; a tap on the image does nothing here.
        holder.tvHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ListActivity.class);
                // myListData is final and captured on each bind, so a recycled row's new listener
                // sends the category the row now shows.
                intent.putExtra("CATEGORY_ID", myListData.getObjectId());
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeading;
        ImageView coverImage;

        private ViewHolder(View itemView) {
            super(itemView);
            tvHeading = itemView.findViewById(R.id.tvHeading);
            coverImage = itemView.findViewById(R.id.coverImage);
        }
    }

}
