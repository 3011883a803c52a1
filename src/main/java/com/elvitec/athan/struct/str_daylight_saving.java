/*
 * Read-only record of one daylight-saving entry: an id, start and end values each with a matching
 * reference string, and an int year. All values are kept exactly as given, with no parsing.
 */
package com.elvitec.athan.struct;

public class str_daylight_saving {
    private int id;
    private String start;
    private String start_ref;
    private String end;
    private String end_ref;
    private int year;

    public str_daylight_saving(int id, String start, String start_ref, String end, String end_ref, int year) {
        this.id = id;
        this.start = start;
        this.start_ref = start_ref;
        this.end = end;
        this.end_ref = end_ref;
        this.year = year;
    }

    public String getEnd() {
        return end;
    }

    public String getEnd_ref() {
        return end_ref;
    }

    public int getId() {
        return id;
    }

    public String getStart() {
        return start;
    }

    public String getStart_ref() {
        return start_ref;
    }

    public int getYear() {
        return year;
    }

    /**
     * Prints every field as comma-separated "name: value" pairs in one line; a null string prints
     * as null.
     */
    @Override
    public String toString() {
        return "id: " + id + ", start: " + start + ", start_ref: " + start_ref + ", end: " + end + ", end_ref: " + end_ref + ", year: " + year;
    }
}
