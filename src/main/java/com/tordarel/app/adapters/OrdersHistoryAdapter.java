/*
 * Lists past orders held as Parse objects, one row each. A row shows the number of entries in the
 * order's Items list, its last update time, and GrandTotal in USD. Row taps and long taps go to a
 * static ClickListener set through setOnItemClickListener, so every instance shares one listener
 * and the last one set wins.
 */
package com.tordarel.app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordarel.app.R;
import com.parse.ParseObject;

import java.util.List;

public class OrdersHistoryAdapter extends RecyclerView.Adapter<OrdersHistoryAdapter.ViewHolder> {

    /**
     * Static, so every adapter and holder calls the same listener. Each tap dereferences it, so it
     * has to be set before rows can be tapped.
     */
    private static ClickListener clickListener;
    private List<ParseObject> listdata;
    Context mContext;

    public OrdersHistoryAdapter(List<ParseObject> listdata, Context context) {
        this.listdata = listdata;
        this.mContext = context;
    }

    @Override
    public OrdersHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_history, parent, false);
        OrdersHistoryAdapter.ViewHolder viewHolder = new OrdersHistoryAdapter.ViewHolder(listItem);
        return viewHolder;
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        OrdersHistoryAdapter.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final OrdersHistoryAdapter.ViewHolder holder,
                                 final int position) {
        final ParseObject myListData = listdata.get(position);
        // Counts the entries in Items: a list of three gives "3 Total Item(s)".
        holder.tvItemsCount.setText(myListData.getList("Items").size()+" Total Item(s)");
        // Uses updatedAt rather than createdAt, shown in the device's time zone on a 12-hour clock
        // with AM or PM.
        holder.tvDateAndTime.setText(DateFormat.format("yyyy-MM-dd hh:mm a" ,myListData.getUpdatedAt()));
        // The Number's own toString is used with no rounding: a Double 25.5 shows "25.5 USD" and
        // an Integer 25 shows "25 USD".
        holder.tvPrice.setText(myListData.getNumber("GrandTotal") + " USD");


    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }


    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView tvDateAndTime, tvItemsCount, tvPrice;


        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            tvDateAndTime = itemView.findViewById(R.id.tvDateAndTime);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvItemsCount = itemView.findViewById(R.id.tvItemsCount);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);

        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            // The long press is consumed, so no click follows it.
            return true;
        }
    }
}
