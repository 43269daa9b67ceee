/*
 * Binds Parse product records to product cards in a RecyclerView and adds a text filter that
 * narrows which cards are shown. The adapter holds two lists: the full source list, and the
 * filtered list that getItemCount and onBindViewHolder read. Both start as the same list, and
 * after construction only publishResults replaces the filtered one. Each bound card loads the
 * first product image with Glide, takes its width from the static ItemsCount flag, shows a
 * truncated price, and wires two actions: an add-to-cart button, and a tap that opens the product
 * details screen with the product's object id.
 */
package com.tordarel.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.AppPreferences;
import com.tordarel.app.Constants;
import com.tordarel.app.ProductDetailsActivity;
import com.tordarel.app.R;
import com.tordarel.app.Utils;
import com.parse.ParseObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> implements Filterable {
    Context mContext;
    private List<ParseObject> listdata;
    private List<ParseObject> listdataFiltered;
    /**
     * Static, so every instance of this adapter shares it: 0 gives half-width cards in
     * onBindViewHolder, and any other value gives full-width cards.
     */
    public static int ItemsCount = 0;

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String charString = constraint.toString();
                // Built here on the filter's worker thread; the list shown changes only in
                // publishResults on the UI thread.
                List<ParseObject> matches;

                // An empty query hands back the full source list itself rather than a copy, so
                // clearing the search shows every product again.
                if (charString.isEmpty()) {
                    matches = listdata;
                } else {
                    ArrayList<ParseObject> filteredList = new ArrayList<>();
                    for (ParseObject data : listdata) {
                        // Case-insensitive substring match on four text fields, and a hit in any
                        // one keeps the product; for example, the query "MUG" matches the title
                        // "Coffee mug".
                        if (data.getString(Constants.PRODUCT_TITLE).toLowerCase().contains(charString.toLowerCase()) ||
                                data.getString(Constants.PRODUCT_ADDITIONAL_INFO).toLowerCase().contains(charString.toLowerCase()) ||
                                data.getString(Constants.PRODUCT_SHORT_DESCRIPTION).toLowerCase().contains(charString.toLowerCase()) ||
                                data.getString(Constants.PRODUCT_DESCRIPTION).toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(data);
                        }
                    }
                    matches = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; swapping the list before notifyDataSetChanged makes the
                // RecyclerView re-read both the count and the rows from the new list.
                listdataFiltered = (ArrayList<ParseObject>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public ProductsAdapter(List<ParseObject> listdata, Context mContext) {
        this.listdata = listdata;
        // Both fields point at the same list, so every product is shown until a filter runs.
        this.listdataFiltered = listdata;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_home_products, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ParseObject myListData = listdataFiltered.get(position);
        // The URL of the first product image has the first app id replaced by the second before
        // loading.
        String url = myListData.getParseFile(Constants.PRODUCT_IMAGE_1).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID);
        if(url.contains(".")){
            // Takes everything from the last dot to the end, so ".../photo.gif" gives ".gif" and
            // loads as an animated GIF; if the path has no dot, the host's dot is found instead,
            // for example ".com/file", which still falls through to a plain load.
            String extension = url.substring(url.lastIndexOf("."));
            if(extension.contains("gif")){
                Glide.with(mContext).asGif().load(url).into(holder.coverImage);
            }else{
                Glide.with(mContext).load(url).into(holder.coverImage);
            }
        }else{
            Glide.with(mContext).load(url).into(holder.coverImage);
        }
        // With ItemsCount at 0, a width of 1080 from Utils.getWidth gives cards 1080/2-40 = 500
        // wide; otherwise cards are 1080-40 = 1040 wide.
        if(ItemsCount == 0){
            holder.mainLayout.getLayoutParams().width = (Utils.getWidth(mContext)/2)-40;
            Log.e("Image Height",String.valueOf((Utils.getWidth(mContext)/2)-130));
        }else{
            holder.mainLayout.getLayoutParams().width = (Utils.getWidth(mContext)) - 40;
        }

        holder.description.setVisibility(View.GONE);
        // The price is cut down to cents rather than rounded, so 19.999 shows as "$19.99".
        holder.itemPrice.setText("$"+currencyFormat(myListData.getDouble(Constants.PRODUCT_PRICE)));
        holder.ItemName.setText(myListData.getString(Constants.PRODUCT_TITLE));

        holder.bookAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){


                    // v is the clicked button, so the progress view is looked up among v and its
                    // descendants.
                    v.findViewById(R.id.addCartProgress).setVisibility(View.VISIBLE);
                    // A Handler with no looper argument posts to the looper of the thread that
                    // creates it, here the UI thread, so the cart work runs there one second after
                    // the tap.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Adds the product with quantity 1 only when it is not already in the
                            // cart, so repeated taps never add a second entry; the dialog and menu
                            // refresh run either way.
                            if(AppPreferences.CheckIfItemInCart(mContext, myListData.getObjectId()) == null)
                                AppPreferences.AddToCart(mContext, new CartItemModal(myListData.getObjectId(), 1, myListData.getDouble(Constants.PRODUCT_PRICE)));
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    v.findViewById(R.id.addCartProgress).setVisibility(View.GONE);
                                    Utils.showCartDialog(mContext);
                                    Utils.SetUpRightMenuCart(mContext);
                                }
                            });


                        }
                    }, 1000);

            }
        });

            // Opens the details screen and passes the product's object id under "PRODUCT_ID".
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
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
        // Counts the filtered list, not the source list, so filtering shrinks the list shown.
        return listdataFiltered.size();
    }


    /**
     * Looks up each row's child views once per inflated layout so that rebinding can reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ItemName,description,itemPrice;
        ImageView coverImage;
        CardView mainCard;
        View bookAction,mainLayout;

        private ViewHolder(View itemView) {
            super(itemView);
            this.bookAction = itemView.findViewById(R.id.bookAction);
            this.mainCard = itemView.findViewById(R.id.mainCard);
            this.mainLayout = itemView.findViewById(R.id.mainLayout);
            this.ItemName = itemView.findViewById(R.id.ItemName);
            this.description = itemView.findViewById(R.id.description);
            this.itemPrice = itemView.findViewById(R.id.itemPrice);
            this.coverImage = itemView.findViewById(R.id.coverImage);

        }
    }

    /**
     * FLOOR rounds toward negative infinity: 2.349 becomes 2.34, while -1.231 becomes -1.24.
     */
    public static String currencyFormat(double n) {
        // truncate (not round) to two decimals
        n = BigDecimal.valueOf(n).setScale(2, RoundingMode.FLOOR).doubleValue();
        // String.format uses the default locale, so the decimal separator may be a comma, as in
        // "2,34".
        return String.format("%.2f", n);
    }

}
