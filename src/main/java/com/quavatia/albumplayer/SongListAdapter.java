/*
 * Lists an album's songs for the player's ListView. Count and items are read from the AlbumInfo
 * rather than from the adapter's backing list. Each row is built by ArrayAdapter's default view
 * code and then coloured blue when it is the playing song and transparent otherwise.
 */
package com.quavatia.albumplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavatia.mediaservice.AlbumInfo;
import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.SongInfo;

public class SongListAdapter extends ArrayAdapter<SongInfo>
{
	private Context mContext;
	private AlbumInfo mAlbum;
	
	public SongListAdapter(Context context, int textViewResourceId, AlbumInfo album)
	{
		super(context, textViewResourceId, album.getSongList());
		this.mContext = context;
		this.mAlbum = album;
	}
	
	@Override
	public int getCount()
	{
		return this.mAlbum.getNumTracks();
	}

	@Override
	public SongInfo getItem(int position)
	{
		return this.mAlbum.getSong(position);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		
		// highlight the currently playing song
		if (AlbumPlayerApplication.getPlaylistHelper().getCurrentSongPosition() == this.getItemId(position))
		{
			view.setBackgroundColor(Color.BLUE);
		}
		else
		{
			// Recycled rows may still carry blue from an earlier position. Resetting the colour
			// keeps exactly one row highlighted.
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}
}
