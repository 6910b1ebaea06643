package com.quavatia.mediaservice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * GenreInfo defines an instance of a specific genre of music.
 */
public class GenreInfo
{
	String name = null;
	/**
	 * Set separately and not derived from albums.size().
	 */
	long numAlbums = 0;
	List<AlbumInfo> albums = new ArrayList<>();
	List<Long> ids = new ArrayList<>();

	public String getName()	{
		return name;
	}

	public long getNumAlbums() { return numAlbums; }

	public List<AlbumInfo> getAlbums() { return albums; }

	public List<Long> getIds() { return ids; }

	public void setName(String name) { this.name = name; }

	public void setNumAlbums(long num) { numAlbums = num; }

	public void setAlbums(List<AlbumInfo> albumList) { albums = albumList; }

	public void setIds(List<Long> idList) { ids = idList; }

	/**
	 * Comparator class which performs a natural comparison on the GenreInfo.
	 */
	public static class GenreInfoComparatorNatural implements Comparator<GenreInfo>
    {
	    public int compare(GenreInfo info1, GenreInfo info2) {
			// Throws NullPointerException if either name is null. The ordering is case-sensitive,
			// so "Rock" sorts before "blues".
			return info1.name.compareTo(info2.name);
	   }
	};
}
