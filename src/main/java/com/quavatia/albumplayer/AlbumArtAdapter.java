/*
 * Adapter that shows each AlbumInfo's album name in the albumart layout. A recycled row carries
 * its ViewHolder as its tag, so the TextView lookup runs at most once per row. The constructor
 * also converts a 54 dp photo size into the pixel value held in size.
 */
package com.quavatia.albumplayer;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavatia.mediaservice.AlbumInfo;

import java.util.List;

public class AlbumArtAdapter extends ArrayAdapter<AlbumInfo> {

    /**
     * Finds the row's AlbumArt TextView on first access and caches it for later bindings of the
     * same row.
     */
    private class ViewHolder {
        private View mRow;
        private TextView album = null;

        public ViewHolder(View row) {
            mRow = row;
        }

        public TextView getAlbum () {
            if (album==null)
                album = (TextView)mRow.findViewById(R.id.AlbumArt);
            return(album);
        }
    }

    private static final int PHOTO_SIZE_DIP = 54;
    int size;
    Resources resources;
    LayoutInflater mInflater;

    public AlbumArtAdapter(Context context, int resource, int textViewResourceId, List<AlbumInfo> objects, LayoutInflater inflater) {
        super(context, resource, textViewResourceId, objects);
        mInflater = inflater;
        resources = getContext().getResources();
        float density = resources.getDisplayMetrics().density;
        // Converts dp to px and rounds to nearest: at density 2.0, 54 × 2.0 + 0.5 = 108.5, which
        // truncates to 108.
        size = (int)((PHOTO_SIZE_DIP * density) + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumInfo item = getItem(position);
        View row = convertView;
        ViewHolder holder = null;

        if (row==null) {
            // The holder is stored as the tag so that, when this row comes back as convertView,
            // the else branch finds it again.
            row = mInflater.inflate(R.layout.albumart, null);
            holder = new ViewHolder(row);

            row.setTag(holder);
        }
        else holder = (ViewHolder) row.getTag();

        holder.getAlbum().setText(item.album);

        return(row);
    }
}
