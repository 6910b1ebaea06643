package com.quavatia.albumplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavatia.mediaservice.GenreInfo;

import java.util.List;

/**
 * Rows always come from R.layout.genreview and read "name (n albums)". The layout passed to the
 * constructor is handed to the superclass only, since getView never calls it.
 */
public class GenreInfoAdapter extends ArrayAdapter<GenreInfo> {
    LayoutInflater mInflater;

    public GenreInfoAdapter(Context context, int resource, int textViewResourceId,
                                List<GenreInfo> objects, LayoutInflater inflater) {
        super(context, resource, textViewResourceId, objects);

        mInflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        GenreInfo genreInfo = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.genreview, null);
            // The holder travels in the view's tag, so a recycled row skips both inflation and the
            // view lookup.
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Populate the data into the template view using the data object
        viewHolder.getGenre().setText(genreInfo.getName() + " (" + genreInfo.getNumAlbums() + " albums)");

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Finds the Genre TextView on first use and caches it for later binds of the same row.
     */
    private class ViewHolder {
        private View mRow;
        private TextView genre = null;

        public ViewHolder(View row) {
            mRow = row;
        }

        public TextView getGenre() {
            if (genre == null) {
                genre = (TextView) mRow.findViewById(R.id.Genre);
            }
            return (genre);
        }
    }
}
