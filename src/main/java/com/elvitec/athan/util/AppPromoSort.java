/*
 * Builds comparators that order promo entries by a list of sort keys. The keys are checked in the
 * order given, and each key breaks only the ties left by the keys before it.
 */
package com.elvitec.athan.util;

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

        @Override
        public int compare(str_app_promo o1, str_app_promo o2) {
            for (SortParameter param : parameters) {
                int comparison;
                switch (param) {
                    case ID_PRIORITY:
                        // Sorts ascending by priority: priorities 1 and 3 give -2, so the entry
                        // with priority 1 comes first.
                        comparison = o1.getPriority() - o2.getPriority();
                        if (comparison != 0)
                            return comparison;
                        break;
                }
            }
            // Reached when every key ties, or when no keys were passed, so such entries count as
            // equal.
            return 0;
        }
    }
}
