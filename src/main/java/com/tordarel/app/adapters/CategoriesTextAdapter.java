/*
 * Shows category names as a text list and highlights one of them in the accent color. The
 * highlighted row comes from the static SelectedItem, which every instance shares and which each
 * row compares against its position when it binds. Taps and long taps on a name go to the
 * constructor's ClickListener. Nothing in this adapter changes SelectedItem.
 */
package com.tordarel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordarel.app.Constants;
import com.tordarel.app.R;
import com.parse.ParseObject;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoriesTextAdapter extends RecyclerView.Adapter<CategoriesTextAdapter.ViewHolder> {

    /**
     * Defaults to 0, so the first row is highlighted until it is set. A new value shows only on
     * rows bound after the change, for example after notifyDataSetChanged.
     */
    public static int SelectedItem;
    private List<ParseObject> listdata;
    Context mContext;
    private final ClickListener listener;

    public CategoriesTextAdapter(List<ParseObject> listdata, Context context, ClickListener mClickListener) {
        this.listdata = listdata;
        this.mContext = context;
        this.listener = mClickListener;
    }

    @Override
    public CategoriesTextAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_category_textview, parent, false);
        CategoriesTextAdapter.ViewHolder viewHolder = new CategoriesTextAdapter.ViewHolder(listItem, listener);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final CategoriesTextAdapter.ViewHolder holder, final int position) {
        final ParseObject myListData = listdata.get(position);
        holder.tvItem.setText(myListData.getString(Constants.CATEGORIES_NAME));

        // Both branches set a color, so a recycled row that was highlighted loses the accent when
        // it shows another position.
        if (SelectedItem == position) {
            holder.tvItem.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            holder.tvItem.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
        }


    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Receives the adapter position of the tapped name, and for clicks the view as well.
     */
    public interface ClickListener {
        void onPositionClicked(int position, View view);

        void onLongClicked(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Weak, so the holder does not keep the listener alive by itself. The adapter's final
         * field holds it strongly.
         */
        private WeakReference<ClickListener> listenerRef;
        TextView tvItem;

        private ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            tvItem = itemView.findViewById(R.id.tvItem);
            // Only the text view reports clicks and long clicks. The listener gets the current
            // adapter position, which can be RecyclerView.NO_POSITION while the layout is updating.
            tvItem.setOnClickListener(this);
            tvItem.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View v) {
            listenerRef.get().onPositionClicked(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listenerRef.get().onLongClicked(getAdapterPosition());
            return true;
        }
    }

}
