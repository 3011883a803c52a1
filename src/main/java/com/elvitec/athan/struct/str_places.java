package com.elvitec.athan.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the places autocomplete service, read with Gson.
 */
public class str_places {

    private List<Prediction> predictions;

    /**
     * Never null; the list is the one held, so removals stay.
     */
    public List<Prediction> getPredictions() {
        if (predictions == null) predictions = new ArrayList<>();
        return predictions;
    }

    public static class Prediction {
        private String description;
        private Term[] terms;
        private String[] types;

        public String getDescription() {
            return description;
        }

        public Term[] getTerms() {
            return terms;
        }

        public String[] getTypes() {
            return types == null ? new String[0] : types;
        }
    }

    public static class Term {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
