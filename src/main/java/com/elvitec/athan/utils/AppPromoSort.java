/*
 * Builds comparators for str_app_promo that apply sort keys in the given order, with the first
 * nonzero key deciding. ID_PRIORITY orders entries by ascending priority value.
 */
package com.elvitec.athan.utils;

import com.elvitec.athan.struct.str_app_promo;

import java.util.Comparator;

public class AppPromoSort {

    public enum SortParameter {
        ID_PRIORITY
    }

    public static Comparator<str_app_promo> getComparator(final SortParameter... sortParameters) {
        return new AppPromoComparator(sortParameters);
    }

    private static class AppPromoComparator implements Comparator<str_app_promo> {

        private SortParameter[] parameters;

        private AppPromoComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        /**
         * For example, priorities 2 and 5 give 2 - 5 = -3, so the first entry sorts earlier. Equal
         * priorities move on to the next parameter, and the result is 0 when none remain.
         */
        public int compare(str_app_promo article1, str_app_promo article2) {
            int comparison;
            for (SortParameter parameter : parameters) {
                switch (parameter) {
                    case ID_PRIORITY:
                        comparison = article1.getPriority() - article2.getPriority();
                        if (comparison != 0)
                            return comparison;
                    default:
                        break;
                }
            }
            return 0;
        }

    }

}
