/*
 * Shows the cart's CartItemModal rows. Each bind fetches the matching product from the Parse
 * products class by objectId and fills title, price and image when it arrives. The plus and minus
 * buttons change the item's quantity in place, then pass the whole list to
 * Utils.UpdateSideMenuCart and the changed item to AppPreferences.UpdateCartItem. Delete shows a
 * progress view, waits a second, then removes the item from preferences, the list and the side
 * menu. Taps on the cover image go to the constructor's ClickListener.
 */
package com.tordarel.app.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordarel.app.AppPreferences;
import com.tordarel.app.Constants;
import com.tordarel.app.R;
import com.tordarel.app.Utils;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.lang.ref.WeakReference;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    /**
     * Shared with the caller: items are edited and removed in place, so the caller's list shrinks
     * as rows are deleted.
     */
    private List<CartItemModal> listdata;

    Context mContext;
    private final ClickListener listener;

    public CartAdapter(List<CartItemModal> listdata, Context context, ClickListener mClickListener) {
        this.listdata = listdata;
        this.mContext = context;
        this.listener = mClickListener;
    }

    @Override
    public CartAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_cart, parent, false);
        CartAdapter.ViewHolder viewHolder = new CartAdapter.ViewHolder(listItem, listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CartAdapter.ViewHolder holder,
                                 final int position) {

        final CartItemModal myListData = listdata.get(position);

        // The pointer carries only the objectId. fetchIfNeededInBackground then loads its fields
        // only if they are not there yet.
        ParseObject productObject = ParseObject.createWithoutData(Constants.PRODUCTS_CLASS, myListData.getObjectId());

        // The fields are loaded in the background and the row is filled when they arrive. If the
        // fetch fails or a line below throws, the row gets no title, price or image. The delete
        // action below is wired at once.
        productObject.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject fetched, ParseException fetchError) {
                try {
                    // The plus and minus listeners are attached only when the callback runs. This
                    // happens whether or not the fetch failed, because they come before any line
                    // that reads product data.
                    holder.add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // There is no upper bound: 3 becomes 4, shown as "4 X " in one view
                            // and "4" in the other.
                            int  quantity =myListData.getQuantity()+1;
                            myListData.setQuantity(quantity);
                            holder.tvQuantity.setText(String.valueOf(quantity) + " X ");
                            holder.tvQuantity2.setText(String.valueOf(quantity));
                            Utils.UpdateSideMenuCart(mContext, listdata);
                            AppPreferences.UpdateCartItem(mContext,myListData);

                        }
                    });

                    holder.subtract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int  quantity =myListData.getQuantity()-1;
                            // Quantity never drops below 1. At 1 the result 0 is reset to 1, and
                            // the side menu and preferences are still updated with that unchanged
                            // value.
                            if (quantity<=0){
                                quantity =1;
                            }
                            myListData.setQuantity(quantity);
                            holder.tvQuantity.setText(String.valueOf(quantity) + " X ");
                            holder.tvQuantity2.setText(String.valueOf(quantity));
                            Utils.UpdateSideMenuCart(mContext, listdata);
                            AppPreferences.UpdateCartItem(mContext,myListData);

                        }
                    });

                    holder.tvQuantity.setText(String.valueOf(myListData.getQuantity()));
                    holder.tvTitle.setText(productObject.getString(Constants.PRODUCT_TITLE));
                    // This "N X " text replaces the bare number set just above.
                    holder.tvQuantity.setText(myListData.getQuantity() + " X ");
                    holder.tvPrice.setText("$" + ProductsAdapter.currencyFormat(productObject.getDouble(Constants.PRODUCT_PRICE)));
                    // As in the other adapters, PARSE_APP_ID is matched as a regex and replaced by
                    // PARSE_OLD_APP_ID in the URL.
                    Glide.with(mContext).load(productObject.getParseFile(Constants.PRODUCT_IMAGE_1).getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID)).into(holder.coverImage);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.deleteProgress.setVisibility(View.VISIBLE);
                // new Handler() binds to the looper of the thread handling the click, the main
                // thread here, so the Runnable runs there 1000 ms later. Each tap within that
                // second schedules its own removal.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The row's own item, wherever an earlier delete has moved it
                        AppPreferences.DeleteCartItem(mContext, myListData);
                        listdata.remove(myListData);
                        // A full refresh rebinds every remaining row, so their positions match the
                        // shortened list.
                        notifyDataSetChanged();
                        Utils.UpdateSideMenuCart(mContext, listdata);
                        holder.deleteProgress.setVisibility(View.GONE);
                    }
                }, 1000);

            }
        });
    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Receives cover image taps with the adapter position and the tapped view.
     */
    public interface ClickListener {
        void onPositionClicked(int position, View view);

        void onLongClicked(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CardView mainCard;

        TextView tvQuantity, tvTitle, tvPrice, tvQuantity2;
        ImageView coverImage;
        View deleteAction, deleteProgress, add, subtract;
        /**
         * Held weakly, so the holder alone does not keep the listener alive. The adapter's final
         * field still holds it strongly.
         */
        private WeakReference<ClickListener> listenerRef;

        private ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);

            mainCard = itemView.findViewById(R.id.mainCard);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            tvQuantity2 = itemView.findViewById(R.id.tvQuantity2);
            coverImage = itemView.findViewById(R.id.coverImage);

            deleteAction = itemView.findViewById(R.id.deleteImg);
            deleteProgress = itemView.findViewById(R.id.deleteProgress);
            add = itemView.findViewById(R.id.add);
            subtract = itemView.findViewById(R.id.subtract);
            // Only the cover image is wired to onClick.
            coverImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the layout is updating, and
            // it is passed on as is.
            listenerRef.get().onPositionClicked(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listenerRef.get().onLongClicked(getAdapterPosition());
            return true;
        }
    }
}
