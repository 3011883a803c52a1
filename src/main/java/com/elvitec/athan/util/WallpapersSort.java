/*
 * Builds comparators for wallpaper records from a list of sort keys. The comparator tries the keys
 * in order but returns at the first one it handles. With the single key ID_PRO, that is a
 * case-insensitive comparison of the getPremium strings; with no keys, every pair compares equal.
 */
package com.elvitec.athan.util;

import com.elvitec.athan.struct.str_api_wallpaper;

import java.util.Comparator;

public class WallpapersSort {

    public static Comparator<str_api_wallpaper> getComparator(SortParameter... sortParameters) {
        return new WallpapersComparator(sortParameters);
    }

    public enum SortParameter {
        ID_PRO
    }

    private static class WallpapersComparator implements Comparator<str_api_wallpaper> {
        private SortParameter[] parameters;

        private WallpapersComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        @Override
        public int compare(str_api_wallpaper o1, str_api_wallpaper o2) {
            for (SortParameter parameter : parameters) {
                switch (parameter) {
                    case ID_PRO:
                        return o1.getPremium().compareToIgnoreCase(o2.getPremium());
                }
            }
            return 0;
        }
    }

}
