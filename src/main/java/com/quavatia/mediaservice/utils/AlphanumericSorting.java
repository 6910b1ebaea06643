package com.quavatia.mediaservice.utils;

import java.util.Arrays;
import java.util.Comparator;

public class AlphanumericSorting implements Comparator<Object>
{
    public int compare(Object str1, Object str2)
    {
        String string1 = str1 == null ? null : str1.toString(), string2 = str2 == null ? null : str2.toString();

        if (string1 == null || string2 == null) {
            return 0;
        }

        // split at every boundary between digits and non-digits
        String[] what1 = string1.split("((?<=[\\D])(?=[0-9]))|((?<=[0-9])(?=[\\D]))");
        String[] what2 = string2.split("((?<=[\\D])(?=[0-9]))|((?<=[0-9])(?=[\\D]))");

        if (Arrays.equals(what1, what2)) {
            return 0;
        }

        // Walk the pieces pairwise and decide at the first one that differs.
        int cursor = 0;
        for (; cursor < Math.min(what1.length, what2.length); cursor++) {
            if (!what1[cursor].equals(what2[cursor])) {
                // Two digit runs are compared by value, so "track9" precedes "track10"; runs
                // beyond int range fail parsing and compare as text.
                if (!isNumber(what1[cursor], what2[cursor])) { // text

                    if (what1[cursor].compareTo(what2[cursor]) > 0) {
                        return 1;
                    }

                    return -1;
                } else { // number
                    if (Integer.parseInt(what1[cursor]) > Integer.parseInt(what2[cursor])) {
                        return 1;
                    }
                    // Equal values written differently, such as "07" and "7", compare as text.
                    if (Integer.parseInt(what1[cursor]) == Integer.parseInt(what2[cursor])) {
                        return what1[cursor].compareTo(what2[cursor]) > 0 ? 1 : -1;
                    }

                    return -1;
                }
            }
        }

        // Every shared piece matched, so the longer split sorts later, e.g. "a1" before "a1b".
        if (what1.length > cursor) {
            return 1;
        } else {
            return -1;
        }
    }

    private static Boolean isNumber(String first, String secound)
    {
        try {
            Integer.parseInt(first);
            Integer.parseInt(secound);
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
