package com.elvitec.athan.struct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A day's count of one tasbeeh phrase, as kept in the user database. The date is "dd-MM-yyyy".
 */
public class str_tasbeeh_count {

    private int count;
    private int type;
    private String date;
    private str_tasbeeh tasbeeh;

    public str_tasbeeh_count(int count, int type, String date, str_tasbeeh tasbeeh) {
        this.count = count;
        this.type = type;
        this.date = date;
        this.tasbeeh = tasbeeh;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public str_tasbeeh getTasbeeh() {
        return tasbeeh;
    }

    /**
     * The date as a Calendar; today when it can't be read.
     */
    public Calendar getDataCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(date));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return calendar;
    }
}
