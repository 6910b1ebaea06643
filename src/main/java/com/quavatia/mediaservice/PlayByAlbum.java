/*
 * Keeps its own ordered list of albums and a cursor made of an album index and a song index within
 * that album, and moves the cursor forward and back by song or by album. Initialize orders the
 * list by one play style. numTracks holds the track count of the album at the cursor and is
 * refreshed wherever the album index changes. Song steps that run past an album's first or last
 * track move into the neighbouring album. Album steps wrap around both ends, while the peek
 * methods stop at the ends and return null. removeAlbum and restoreAlbum shift the album index by
 * one to follow the change in the list.
 */
package com.quavatia.mediaservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class PlayByAlbum implements IPlaylist {

	public enum PlayListStyle {
		BY_ARTIST,
		BY_ARTIST_RANDOM,
		BY_ALBUM,
		BY_ALBUM_RANDOM,
		NO_CHANGE
	}

	/**
	 * Index into albums of the current album; it can equal albums.size() only when the list is
	 * empty, which is why currentAlbum checks the bound.
	 */
	int currentAlbumPosition = 0;
	int currentSongPosition = 0;
	/**
	 * Cached track count of the current album; nextSong and peekNextSong compare against it rather
	 * than asking the album, so it must be reset whenever currentAlbumPosition changes.
	 */
	int numTracks = 0;
	List<AlbumInfo> albums;
	/**
	 * Albums taken out by removeAlbum, dropped again by restoreAlbum.
	 */
	List<AlbumInfo> removedAlbums = new ArrayList<AlbumInfo>();
	public PlayByAlbum(List<AlbumInfo> albums, PlayListStyle playStyle) {
		Initialize(albums, playStyle);
	}
	
	/**
	 * The cursor fields are not reset here, so numTracks is computed for whatever album index is
	 * already set; NO_CHANGE keeps the caller's order.
	 */
	public void Initialize(List<AlbumInfo> albums, PlayListStyle playStyle) {
		
		// Copying into a new LinkedList means the sorting, shuffling and removals below never
		// reorder or shrink the list the caller passed in.
		this.albums = new LinkedList<AlbumInfo>();
		for(AlbumInfo ai : albums) {
			this.albums.add(ai);
		}

		switch(playStyle) {
			case BY_ALBUM:
				Collections.sort(this.albums, new AlbumInfoComparatorNatural());
				break;
			case BY_ARTIST_RANDOM:
				// group albums by artist, then shuffle the order of the artists
				Collections.sort(this.albums, new AlbumInfoComparatorByArtistThenChronological());
				// Because the list was sorted just before, each artist's bucket keeps that
				// artist's albums in year-then-title order; only the order of artists is shuffled.
				HashMap<String, ArrayList<AlbumInfo>> hmArtists = 
						new HashMap<String, ArrayList<AlbumInfo>>();
				for(AlbumInfo a : this.albums) {
					if (hmArtists.containsKey(a.artist)) {
						ArrayList<AlbumInfo> lst = hmArtists.get(a.artist);
						lst.add(a);
					} else {
						ArrayList<AlbumInfo> lst = new ArrayList<AlbumInfo>();
						lst.add(a);
						hmArtists.put(a.artist, lst);
					}
				}
				// The TreeSet puts the artist names into sorted order before shuffling, so the
				// result depends only on the shuffle and not on the HashMap's iteration order.
				ArrayList<String> artists = new ArrayList<String>(new TreeSet<String>(hmArtists.keySet()));
				Collections.shuffle(artists);
				List<AlbumInfo> newList = new LinkedList<AlbumInfo>();
				for(String artist : artists) {
					newList.addAll(hmArtists.get(artist));
				}
				this.albums = newList;
				break;
			case BY_ALBUM_RANDOM:
				Collections.shuffle(this.albums);
				break;
			case BY_ARTIST:
				Collections.sort(this.albums, new AlbumInfoComparatorByArtistThenChronological());
				break;
			default:
				break;
		}
		// An empty list gives 0 tracks, so nextSong at once falls through to nextAlbum.
		if (this.albums.size() > currentAlbumPosition)
			numTracks = this.albums.get(currentAlbumPosition).getNumTracks();
		else
			numTracks = 0;
	}
	
	@Override
	public AlbumInfo currentAlbum() {
		if (currentAlbumPosition >= albums.size())
			return null;
		else
			return albums.get(currentAlbumPosition);
	}

	@Override
	public SongInfo currentSong() {
		AlbumInfo al = currentAlbum();
		if (al == null) return null;
		if (currentSongPosition < al.getNumTracks())
			return al.getSong(currentSongPosition);
		else
			return null;
	}

	/**
	 * Example: on a 3-track album at song 2, the index becomes 3, which is >= 3, so nextAlbum
	 * moves to the next album (wrapping to album 0 after the last) at song 0; null comes back only
	 * when the list is empty.
	 */
	@Override
	public SongInfo nextSong() {
		currentSongPosition++;
		if (currentSongPosition >= numTracks) {
			if (null == nextAlbum())
				return null;
		}
		return currentSong();
	}

	/**
	 * Reads without moving the cursor; at song 0 it gives the last track of the previous album,
	 * but at album 0 it returns null instead of wrapping.
	 */
	@Override
	public SongInfo peekPreviousSong() {
		int newCurrentSongPosition = currentSongPosition - 1;
		if (newCurrentSongPosition < 0) {
			AlbumInfo prevAlbum = peekPreviousAlbum();
			if (prevAlbum == null)
				return null;
			
			return prevAlbum.getSong(prevAlbum.getNumTracks() - 1);
		} else {
			return currentAlbum().getSong(newCurrentSongPosition);
		}
	}
	
	/**
	 * Unlike nextSong, this does not wrap: past the last track of the last album it returns null.
	 */
	@Override
	public SongInfo peekNextSong() {
		int newCurrentSongPosition = currentSongPosition + 1;
		if (newCurrentSongPosition >= numTracks) {
			AlbumInfo nextAlbum = peekNextAlbum();
			if (nextAlbum == null)
				return null;
			
			return nextAlbum.getSong(0);
		} else {
			AlbumInfo currentAlbum = currentAlbum();
			if (currentAlbum != null) {
				return currentAlbum.getSong(newCurrentSongPosition);
			} else {
				return null;
			}
		}
	}

	@Override
	public AlbumInfo peekPreviousAlbum() {
		int prevAlbumPosition = currentAlbumPosition - 1;
		if (prevAlbumPosition < 0)
			return null;
		else {
			AlbumInfo prevAlbum = albums.get(prevAlbumPosition);
			return prevAlbum;
		}
	}

	@Override
	public AlbumInfo peekNextAlbum() {
		int nextAlbumPosition = currentAlbumPosition + 1;
		if (nextAlbumPosition >= albums.size()) {
			return null;
		}
		else {
			AlbumInfo nextAlbum = albums.get(nextAlbumPosition);
			return nextAlbum;
		}
	}

	/**
	 * At song 0 this moves to the previous album (album 0 wraps to the last) and its last track,
	 * using numTracks after previousAlbum has refreshed it; with an empty list the song index is
	 * put back to 0.
	 */
	@Override
	public SongInfo previousSong() {
		currentSongPosition--;
		if (currentSongPosition < 0) {
			if (null == previousAlbum())
				currentSongPosition = 0;
			else
				currentSongPosition = numTracks - 1;
		}
		return currentSong();
	}

	@Override
	public AlbumInfo nextAlbum() {
		currentAlbumPosition++;
		if (currentAlbumPosition >= albums.size()) {
			currentAlbumPosition = 0;
		} 
		AlbumInfo nextAlbum = currentAlbum();
		if (nextAlbum != null) {
			numTracks = currentAlbum().getNumTracks();
		} else {
			numTracks = 0;
		}
		currentSongPosition = 0;
		return nextAlbum;
	}

	@Override
	public AlbumInfo previousAlbum() {
		currentAlbumPosition--;
		if (currentAlbumPosition < 0) {
			// Math.max keeps the index at 0 rather than -1 when the list is empty.
			currentAlbumPosition = Math.max(albums.size() - 1, 0);
		}
		AlbumInfo currentAlbum = currentAlbum();
		if (currentAlbum != null) {
			numTracks = currentAlbum.getNumTracks();
		} else {
			numTracks = 0;
		}
		currentSongPosition = 0;
		return currentAlbum();
	}

	@Override
	public List<AlbumInfo> getAlbumPlayList() {
		return albums;
	}
	
	/**
	 * Orders by artist, then by ascending year, then by album title.
	 */
	class AlbumInfoComparatorByArtistThenChronological implements Comparator<AlbumInfo> {
		@Override
		public int compare(AlbumInfo lhs, AlbumInfo rhs) {
			int result = lhs.artist.compareTo(rhs.artist);
			if (result != 0)
				return result;
			if (lhs.year < rhs.year)
				return -1;
			if (lhs.year > rhs.year)
				return 1;
			return lhs.album.compareTo(rhs.album);
		}
		
	}

	class AlbumInfoComparatorByArtistNatural implements Comparator<AlbumInfo> {
		@Override
		public int compare(AlbumInfo lhs, AlbumInfo rhs) {
			int result = lhs.artist.compareTo(rhs.artist);
			if (result != 0)
				return result;
			return lhs.album.compareTo(rhs.album);
		}
	}

	/**
	 * Compares titles only; Collections.sort is stable, so albums with equal titles keep their
	 * input order.
	 */
	class AlbumInfoComparatorNatural implements Comparator<AlbumInfo> {
		@Override
		public int compare(AlbumInfo lhs, AlbumInfo rhs) {
			return lhs.album.compareTo(rhs.album);
		}
	}

	@Override
	public int getCurrentSongPosition() {
		return currentSongPosition;
	}

	@Override
	public int getCurrentAlbumPosition() {
		return currentAlbumPosition;
	}

	@Override
	public List<SongInfo> getSongPlayList() {
		return null;
	}

	/**
	 * The song index is stored as given; only numTracks is recomputed for the new album.
	 */
	@Override
	public void setCurrentPosition(int newAlbumPosition, int newSongPosition) {
		currentAlbumPosition = newAlbumPosition;
		currentSongPosition = newSongPosition;
		if (albums.isEmpty())
			numTracks = 0;
		else
			numTracks = albums.get(currentAlbumPosition).getNumTracks();
	}

	@Override
	public AlbumInfo getAlbumAtPosition(int i) {
		if (i < albums.size())
			return albums.get(i);
		else
			return null;
	}

	/**
	 * Returns the position just before the removed album, floored at 0; for example, removing
	 * position 3 returns 2 and removing position 0 returns 0.
	 */
	@Override
	public int removeAlbum(AlbumInfo ai) {
		int posRemoved = albums.indexOf(ai);
		albums.remove(ai);
		removedAlbums.add(ai);

		// The removal of the album will affect our internal position...
		if (currentAlbumPosition > 0 && currentAlbumPosition >= posRemoved) {
			//   .. so shift the current position down
			currentAlbumPosition--;
		} 
		// ... and the current album may now be another one
		numTracks = currentAlbum() == null ? 0 : currentAlbum().getNumTracks();
		
		if (posRemoved > 0)
			return posRemoved - 1;
		else
			return 0;
	}

	@Override
	public SongInfo getSongAtPosition(int position) {
		return null;
	}

	/**
	 * Example: with the cursor at 2, restoring at position 1 moves the cursor to 3. The condition
	 * requires more than one album after insertion, so the first album restored into an empty list
	 * leaves the cursor at 0; pos is returned unchanged.
	 */
	@Override
	public int restoreAlbum(AlbumInfo ai, int pos) {
		albums.add(pos, ai);
		removedAlbums.remove(ai);
		// The insertion of the album will affect our internal position, unless there was no album
		// before it...
		if (albums.size() > 1 && currentAlbumPosition >= pos) {
			//   .. so shift the current position up
			currentAlbumPosition++;
		} 
		return pos;
	}
}
