/*
 * Holds one song's database IDs, album, artist and title text, disc and track numbers and file
 * path, and lets it travel through an Android Parcel. writeToParcel and the private Parcel
 * constructor must handle the nine fields in the same order: three ints, then three strings, then
 * two ints, then the path. CREATOR rebuilds instances from that stream. Identity rests on songId
 * alone, so equals and hashCode ignore every other field.
 */
package com.quavatia.mediaservice;

import android.os.Parcel;
import android.os.Parcelable;

public class SongInfo implements Parcelable
{
    /**
     * The no-argument constructor keeps these defaults, 0 for numbers and null for text.
     */
    int albumId = 0;
    int artistId = 0;
    int songId = 0;
    String album = null, artist = null, song = null, path = null;
    int disc = 0, track = 0;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        // A track of 0 or below is shown without a number: track 3 of "Intro" gives "3. Intro",
        // while track 0 gives just "Intro".
        if (track > 0) {
            return track + ". " + song;
        }
        return song;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so changing one without the other shifts
     * every later field.
     */
    private SongInfo(Parcel in)
    {
        albumId = in.readInt();
        artistId = in.readInt();
        songId = in.readInt();
        album = in.readString();
        artist = in.readString();
        song = in.readString();
        disc = in.readInt();
        track = in.readInt();
        path = in.readString();
    }

    public static final Parcelable.Creator<SongInfo> CREATOR = new Parcelable.Creator<SongInfo>()
    {
        @Override
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };

    public SongInfo()
    {
    }

    public SongInfo(int AlbumId, int ArtistId, int SongId, String Album, String Artist, String Song, int Disc, int Track, String Path)
    {
        albumId = AlbumId;
        artistId = ArtistId;
        songId = SongId;
        album = Album;
        artist = Artist;
        song = Song;
        disc = Disc;
        track = Track;
        path = Path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(albumId);
        dest.writeInt(artistId);
        dest.writeInt(songId);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(song);
        dest.writeInt(disc);
        dest.writeInt(track);
        dest.writeString(path);
    }

    @Override
    public boolean equals(Object other)
    {
        // Songs with the same songId are equal even when their titles, paths or album data differ;
        // a null argument fails instanceof and returns false.
        if (other instanceof SongInfo) {
            SongInfo otherSong = (SongInfo) other;
            if (songId == otherSong.songId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Equal songs share a songId, so they hash alike.
        return songId;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getSong() {
        return song;
    }

    public int getDisc() {
        return disc;
    }

    public int getTrack() {
        return track;
    }

    public String getPath() {
        return path;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getArtistId() {
        return artistId;
    }

    public int getSongId() {
        return songId;
    }
}
