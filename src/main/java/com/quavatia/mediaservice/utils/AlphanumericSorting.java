/*
 * Orders objects in natural order by their toString text. Each string is cut into runs of digits
 * and non-digits, and the runs are compared pair by pair, numeric pairs by value and the rest as
 * text, so "Track 9" sorts before "Track 10".
 */
package com.quavatia.mediaservice.utils;

import java.util.Arrays;
import java.util.Comparator;

public class AlphanumericSorting implements Comparator<Object>
{
    public int compare(Object str1, Object str2)
    {
        String string1 = str1 == null ? null : str1.toString(), string2 = str2 == null ? null : str2.toString();

        // A null on either side compares as equal.
        if (string1 == null || string2 == null) {
            return 0;
        }

        // split at every boundary between digits and non-digits
        String[] pieces1 = string1.split("((?<=[\\D])(?=[0-9]))|((?<=[0-9])(?=[\\D]))");
        String[] pieces2 = string2.split("((?<=[\\D])(?=[0-9]))|((?<=[0-9])(?=[\\D]))");

        // "Song12b" splits into "Song", "12", "b". Once identical lists return here, the loop
        // below either finds a differing piece or one list runs out first.
        if (Arrays.equals(pieces1, pieces2)) {
            return 0;
        }

        int cursor = 0;
        for (; cursor < Math.min(pieces1.length, pieces2.length); cursor++) {
            if (!pieces1[cursor].equals(pieces2[cursor])) {
                if (!isNumber(pieces1[cursor], pieces2[cursor])) { // text

                    if (pieces1[cursor].compareTo(pieces2[cursor]) > 0) {
                        return 1;
                    }

                    return -1;
                } else { // number
                    if (Integer.parseInt(pieces1[cursor]) > Integer.parseInt(pieces2[cursor])) {
                        return 1;
                    }
                    // Equal values written differently, such as "07" and "7", compare as text.
                    if (Integer.parseInt(pieces1[cursor]) == Integer.parseInt(pieces2[cursor])) {
                        return pieces1[cursor].compareTo(pieces2[cursor]) > 0 ? 1 : -1;
                    }

                    return -1;
                }
            }
        }

        // Reached when one list is a prefix of the other; the shorter sorts first, so "track"
        // comes before "track1".
        if (pieces1.length > cursor) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Text runs, and digit runs too long for an int, fail parsing and send the pair to text
     * comparison.
     */
    private static Boolean isNumber(String first, String second)
    {
        try {
            Integer.parseInt(first);
            Integer.parseInt(second);
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
