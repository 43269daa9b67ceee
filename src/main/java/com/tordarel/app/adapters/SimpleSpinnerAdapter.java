/*
 * An ArrayAdapter of strings that applies one bold font, loaded from the app's assets, both to the
 * closed spinner view and to every row of its drop-down list.
 */
package com.tordarel.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SimpleSpinnerAdapter extends ArrayAdapter<String> {
    private Typeface font ;

    public SimpleSpinnerAdapter(Context context, int textViewResourceId,   List<String> objects) {
        super(context, textViewResourceId, objects);
        // Loaded once per adapter and then reused for every row, instead of being read from assets
        // on each getView call.
        font = Typeface.createFromAsset(context.getAssets(),"fonts/hind-bold.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast succeeds only when the layout resource given to the constructor has a TextView
        // as its root.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(font);
        return v;
    }

    @Override
    public View getDropDownView( int position, View convertView,  ViewGroup parent) {
        // The font is applied again here because drop-down rows come through a separate path from
        // the closed spinner view.
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTypeface(font);
        return v;
    }
}
