package com.quavatia.mediaservice;

import com.quavatia.mediaservice.utils.AlphanumericSorting;

import java.util.Comparator;

class SongInfoComparator implements Comparator<SongInfo>
{
    static AlphanumericSorting alphanumericSort = new AlphanumericSorting();

    @Override
    public int compare(SongInfo song1, SongInfo song2)
    {
        // Discs come first. Equal track numbers on a disc, including two unnumbered ones at 0,
        // fall back to natural-order comparison of the file paths.
        if (song1.disc != song2.disc) {
            return song1.disc < song2.disc ? -1 : 1;
        }
        if (song1.track == song2.track) {
            return alphanumericSort.compare(song1.path, song2.path);
        }

        if (song1.track < song2.track) {
            return -1;
        } else if (song1.track > song2.track) {
            return 1;
        }

        return 0;
    }
}
