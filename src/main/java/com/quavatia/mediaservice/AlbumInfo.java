package com.quavatia.mediaservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides album information such as name and track listing.
 */
public class AlbumInfo implements Parcelable
{
	/** Identifier of the album */
	public int albumId;
	/** Identifier of the album artist */
	public int artistId;
	/** Name of the album */
	public String album;
	/** Name of the artist */
	public String artist;
	/** Release year of the album */
	public int year;
	/** Uri to the album art location on the device */
	public Uri art;
	/** A key value which represents the files on the device which make up the album */
	public String albumKey;

	// Contains list of songs
	private List<SongInfo> songs = new ArrayList<>();
	private boolean isSorted = false;

	public AlbumInfo() {}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, with year last on both
	 * sides; changing one order without the other corrupts every parcelled album.
	 */
	public AlbumInfo(Parcel in) {
		albumId = in.readInt();
		artistId = in.readInt();
		album = in.readString();
		artist = in.readString();
		// Parsed from the string written by art.toString(), so art must be set before this album
		// is written to a parcel.
		art = Uri.parse(in.readString());
		albumKey = in.readString();
		in.readTypedList(songs, SongInfo.CREATOR);
		// The sorted flag travels with the parcel so the receiving copy does not re-sort or
		// renumber its tracks.
		isSorted = in.readInt() != 0;
		year = in.readInt();
	}

	public static final Creator<AlbumInfo> CREATOR = new Creator<AlbumInfo>() {
		@Override
		public AlbumInfo createFromParcel(Parcel in) {
			return new AlbumInfo(in);
		}

		@Override
		public AlbumInfo[] newArray(int size) {
			return new AlbumInfo[size];
		}
	};

	/**
	 * Get the number of tracks in the album.
	 * @return A count of the tracks in the album.
	 */
	public int getNumTracks() {
		int res = 0;
		if (songs != null)
			res = songs.size();
		return res;
	}

	/**
	 * Returns the song information of the song at the specified position.
	 *
	 * @param position The song index to return.
	 * @return The song information of the specified song.
	 */
	public SongInfo getSong(int position) {
		SortIfNeeded();
		return songs.get(position);
	}

	/**
	 * Sorts the tracks inside the album based on the track and name.
	 */
	public void SortIfNeeded() {
		if (!isSorted) {
			// Sort the tracks before returning
			Collections.sort(songs, new SongInfoComparator());

			// Number the tracks that have no track value
			int track = 1;
			// Only songs with track 0 are numbered, counting from 1 in sorted order; numbered
			// songs keep their value and do not advance the counter.
			isSorted = true;
			for (SongInfo song : songs) {
				if (song.track == 0) {
					song.track = track;
					track++;
				}
			}
		}
	}

	/**
	 * Adds the specified track to the list of tracks in the album.
	 *
	 * @param song The track to add.
	 */
	public void addSong(SongInfo song) {
		songs.add(song);
	}

	/**
	 * Returns the list of songs in the album.
	 * @return The list of songs in the album.
	 */
	public List<SongInfo> getSongList() {
		// Returns the live list, so changes made through it affect this album and do not reset
		// isSorted.
		return songs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(albumId);
		out.writeInt(artistId);
		out.writeString(album);
		out.writeString(artist);
		out.writeString(art.toString());
		out.writeString(albumKey);
		out.writeTypedList(songs);
		out.writeInt(isSorted ? 1 : 0);
		out.writeInt(year);
	}

	Uri getAlbumArtUri() {
		return art;
	}

	/**
	 * Returns a bitmap containing the album art used by the album.
	 *
	 * @param width The width of the bitmap.  Note that the maximum width or height will be returned
	 *              if the specified size is larger.
	 * @param height The height of the bitmap.
	 * @return An image of the requested size from the album art for this album.
	 */
	public Bitmap getAlbumArt(int width, int height) {
		Bitmap artBitmap = null;
		try {
			// This bit constrains the size of the bitmap returned to the width and height
			// passed in.  Prevents out of memory if the art is huge.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first pass sets inJustDecodeBounds, so only outWidth and outHeight are read; the
			// second decode needs a fresh stream because this one has been consumed.
			InputStream in = AlbumPlayerApplication.getAppContext().getContentResolver().openInputStream(art);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int scale = 1;
			// Scale stays a power of two and doubles while halving again still covers the request.
			// For 2000x2000 art and 300x300 requested: 1000 and 500 pass, 250 fails, so scale is 4
			// and the bitmap is 500x500.
			while(options.outWidth/scale/2>=width && options.outHeight/scale/2 >= height)
				scale*=2;

			// Decode the next bitmap with inSampleSize set
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			in = AlbumPlayerApplication.getAppContext().getContentResolver().openInputStream(art);
			artBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			// Any failure, including a null or unreadable art Uri, gives a null bitmap.
			artBitmap = null;
		}
		return artBitmap;
	}
}
