/*
 * Lists Parse product records as search result rows. Each row shows the first product image
 * through Glide, the title, and the raw price with " USD" appended. Tapping a row opens the
 * product details screen with that product's object id. The list given to the constructor is used
 * as is, with no filtering of its own.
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
import com.tordarel.app.ProductDetailsActivity;
import com.tordarel.app.R;
import com.parse.ParseObject;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    Context mContext;
    private List<ParseObject> listdata;

    public SearchAdapter(List<ParseObject> listdata, Context mContext) {
        this.listdata = listdata;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_search, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ParseObject myListData = listdata.get(position);
        // The image URL has the first app id replaced by the second before loading.
        String url = myListData.getParseFile(Constants.PRODUCT_IMAGE_1).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);
        if(url.contains(".")){
            // The suffix runs from the last dot to the end; any suffix containing "gif", such as
            // ".gif", loads through asGif so animation plays, and every other suffix gets a normal
            // image load.
            String extension = url.substring(url.lastIndexOf("."));
            if(extension.contains("gif")){
                Glide.with(mContext).asGif().load(url).into(holder.coverImage);
            }else{
                Glide.with(mContext).load(url).into(holder.coverImage);
            }
        }else{
            Glide.with(mContext).load(url).into(holder.coverImage);
        }

        // Unlike ProductsAdapter, the price is not formatted: the number's default string is used,
        // so 12.5 shows as "12.5 USD".
        holder.itemPrice.setText(myListData.getNumber(Constants.PRODUCT_PRICE) +" USD");
        holder.ItemName.setText(myListData.getString(Constants.PRODUCT_TITLE));
        // Passes the object id under the same "PRODUCT_ID" key that ProductsAdapter uses.
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                intent.putExtra("PRODUCT_ID",myListData.getObjectId());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the full list size.
        return listdata.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ItemName,itemPrice;
        ImageView coverImage;
        View main;

        private ViewHolder(View itemView) {
            super(itemView);
            this.main = itemView.findViewById(R.id.main);
            this.ItemName = itemView.findViewById(R.id.ItemName);
            this.itemPrice = itemView.findViewById(R.id.itemPrice);
            this.coverImage = itemView.findViewById(R.id.coverImage);

        }
    }



}
