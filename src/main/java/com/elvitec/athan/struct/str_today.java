package com.elvitec.athan.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the today feed, read with Gson: its date ("dd MMMM, yyyy", English) and its cards.
 */
public class str_today {

    private String date;
    private List<str_today_card> cards;

    public String getDate() {
        return date;
    }

    public List<str_today_card> getCards() {
        if (cards == null) cards = new ArrayList<>();
        return cards;
    }
}
