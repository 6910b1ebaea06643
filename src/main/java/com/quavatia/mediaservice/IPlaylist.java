/*
 * Declares a playlist of albums and songs whose current position is an album index plus a song
 * index, with methods to read or step to neighbouring albums and songs and to remove or restore
 * albums.
 */
package com.quavatia.mediaservice;

import java.util.List;

public interface IPlaylist {
    AlbumInfo getAlbumAtPosition(int position);

    SongInfo getSongAtPosition(int position);

    AlbumInfo peekPreviousAlbum();

    AlbumInfo peekNextAlbum();

    AlbumInfo previousAlbum();

    AlbumInfo nextAlbum();

    AlbumInfo currentAlbum();

    SongInfo peekPreviousSong();

    SongInfo peekNextSong();

    SongInfo previousSong();

    SongInfo nextSong();

    SongInfo currentSong();

    void setCurrentPosition(int albumIndex, int songIndex);

    int getCurrentAlbumPosition();

    int getCurrentSongPosition();

    List<AlbumInfo> getAlbumPlayList();

    int removeAlbum(AlbumInfo item);
    
    int restoreAlbum(AlbumInfo item, int position);

    List<SongInfo> getSongPlayList();
}
