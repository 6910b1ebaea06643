/*
 * Adapter that shows each AddOn's name in an addon_item row. When built with available set to
 * false, every name gets the background_fill drawable, which AddonsActivity uses for add-ons that
 * are already owned.
 */
package com.quavatia.albumplayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AddonListAdapter extends ArrayAdapter<AddOn> {
    private Activity mContext;
    private List<AddOn> addons;
    private boolean available;

    public AddonListAdapter(Activity context, List<AddOn> addons, boolean available) {
        super(context, R.layout.addon_item, addons);
        this.mContext = context;
        this.addons = addons;
        this.available = available;
    }

    @Override
    public int getCount() {
        // The count and the items are read straight from the caller's list, so changes the caller
        // makes to that list appear after notifyDataSetChanged.
        return addons.size();
    }

    @Override
    public AddOn getItem(int i) {
        return addons.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        // A new row is inflated on every call, and the recycled view passed in is never used.
        View rowView = inflater.inflate(R.layout.addon_item, null,true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.addonName);
        txtTitle.setText(getItem(i).name);

        if (!available)
            txtTitle.setBackground(mContext.getResources().getDrawable(R.drawable.background_fill));

        return rowView;
    }
}
