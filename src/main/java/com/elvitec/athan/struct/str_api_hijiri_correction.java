/*
 * Holds a parsed list of yearly Hijri entries, each with a year and two Ramadan start values. The
 * getter returns a fresh empty list when the list is absent.
 */
package com.elvitec.athan.struct;

import java.util.ArrayList;
import java.util.List;

public class str_api_hijiri_correction {

    private List<Hijri> hijri;

    public List<Hijri> getHijri() {
        if (hijri == null) return new ArrayList<>();
        return hijri;
    }

    public class Hijri {
        private int year;
        /**
         * The field names contain underscores and capitals, so they match the source keys only
         * when mapped by exact name.
         */
        private int Ramadan_Start_SA;
        private int Ramadan_Start_MA;

        public int getRamadan_Start_MA() {
            return Ramadan_Start_MA;
        }

        public int getRamadan_Start_SA() {
            return Ramadan_Start_SA;
        }

        public int getYear() {
            return year;
        }
    }
}
