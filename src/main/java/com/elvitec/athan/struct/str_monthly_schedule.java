/*
 * One day of a prayer schedule: a date string, six prayer times, optional jamat times, and a
 * contry name. Times are strings, and "00:00" (NULL) marks an unset jamat time. Each jamat getter
 * returns the stored value when one is set. Otherwise, for contry morocco, it computes a time with
 * Utils.addTime from the matching prayer time, and for any other country it returns NULL.
 * equalsDate compares two rows through these getters, so computed jamat times take part in the
 * comparison.
 */
package com.elvitec.athan.struct;

import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.io.Serializable;

public class str_monthly_schedule implements Serializable {

    /**
     * Marks an unset time and is not a Java null; the jamat getters treat a field holding this
     * string the same as a null field.
     */
    public static final String NULL = "00:00";

    private String date;
    private String fajr;
    private String fajr_jamat;
    private String sunrise;
    private String dhuhr;
    private String dhuhr_jamat;
    private String asr;
    private String asr_jamat;
    private String maghrib;
    private String maghrib_jamat;
    private String isha;
    private String isha_jamat;

    /**
     * Must be non-null whenever a jamat field is unset, because the jamat getters call
     * equalsIgnoreCase on it.
     */
    private String contry;

    /**
     * Leaves all five jamat fields null, so their getters use the morocco rule or return NULL.
     */
    public str_monthly_schedule(String contry, String date, String fajr, String sunrise, String dhuhr, String asr, String maghrib,
                                String isha) {
        this.asr = asr;
        this.date = date;
        this.dhuhr = dhuhr;
        this.fajr = fajr;
        this.isha = isha;
        this.maghrib = maghrib;
        this.sunrise = sunrise;
        this.contry = contry;
    }

    public str_monthly_schedule(String contry, String date, String fajr, String sunrise, String dhuhr, String asr, String maghrib,
                                String isha, String fajr_jamat, String dhuhr_jamat, String asr_jamat, String maghrib_jamat,
                                String isha_jamat) {
        this.asr = asr;
        this.date = date;
        this.dhuhr = dhuhr;
        this.fajr = fajr;
        this.isha = isha;
        this.maghrib = maghrib;
        this.sunrise = sunrise;
        this.contry = contry;
        this.fajr_jamat = fajr_jamat;
        this.dhuhr_jamat = dhuhr_jamat;
        this.asr_jamat = asr_jamat;
        this.maghrib_jamat = maghrib_jamat;
        this.isha_jamat = isha_jamat;
    }

    /**
     * Compares field by field through the getters: the raw date via getDateMonthly, and each jamat
     * time after its fallback. It does not override equals or hashCode. This row's values must be
     * non-null, since equals is called on them, and it returns false at the first mismatch.
     */
    public boolean equalsDate(str_monthly_schedule aux) {
        if (!this.getAsr().equals(aux.getAsr())) return false;
        if (!this.getAsr_jamat().equals(aux.getAsr_jamat())) return false;
        if (!this.getDateMonthly().equals(aux.getDateMonthly())) return false;
        if (!this.getDhuhr().equals(aux.getDhuhr())) return false;
        if (!this.getDhuhr_jamat().equals(aux.getDhuhr_jamat())) return false;
        if (!this.getFajr().equals(aux.getFajr())) return false;
        if (!this.getFajr_jamat().equals(aux.getFajr_jamat())) return false;
        if (!this.getIsha().equals(aux.getIsha())) return false;
        if (!this.getIsha_jamat().equals(aux.getIsha_jamat())) return false;
        if (!this.getMaghrib().equals(aux.getMaghrib())) return false;
        if (!this.getMaghrib_jamat().equals(aux.getMaghrib_jamat())) return false;
        if (!this.getSunrise().equals(aux.getSunrise())) return false;

        return true;
    }

    public String getAsr() {
        return asr;
    }

    public String getAsr_jamat() {
        // A stored value other than "00:00" always wins over a computed time.
        if (this.asr_jamat != null && !this.asr_jamat.equals(NULL)) {
            return this.asr_jamat;
        }

        // Only contry morocco, in any letter case, gets a computed time: Utils.addTime is given
        // the asr prayer-type id and the asr time. Every other country gets NULL.
        if (this.contry.equalsIgnoreCase("morocco")) {
            return Utils.addTime(Preference.prayer_type.ID_ASR, getAsr());
        }

        return NULL;
    }

    public String getDate() {
        // Pads the second and third dash-separated parts to two digits, so parts 7 and 9 become 07
        // and 09. Parts already two long are unchanged, longer parts are not trimmed, and the
        // first part is kept as is. The date must contain at least three dash-separated parts,
        // otherwise indexing splits throws.
        String[] splits = date.split("-");
        return splits[0] + "-" + (splits[1].length() == 1 ? "0" : "") + splits[1] + "-" + (splits[2].length() == 1 ? "0" : "") + splits[2];
    }

    /**
     * Returns the stored string without padding; equalsDate compares this form.
     */
    public String getDateMonthly() {
        return date;
    }

    public String getDhuhr() {
        return dhuhr;
    }

    public String getDhuhr_jamat() {
        if (this.dhuhr_jamat != null && !this.dhuhr_jamat.equals(NULL)) {
            return this.dhuhr_jamat;
        }

        // Same fallback as getAsr_jamat, keyed by ID_DHUDHR and the dhuhr time.
        if (this.contry.equalsIgnoreCase("morocco")) {
            return Utils.addTime(Preference.prayer_type.ID_DHUDHR, getDhuhr());
        }

        return NULL;
    }

    public String getFajr() {
        return fajr;
    }

    public String getFajr_jamat() {
        if (this.fajr_jamat != null && !this.fajr_jamat.equals(NULL)) {
            return this.fajr_jamat;
        }

        // Same fallback, keyed by ID_FAJR and the fajr time.
        if (this.contry.equalsIgnoreCase("morocco")) {
            return Utils.addTime(Preference.prayer_type.ID_FAJR, getFajr());
        }

        return NULL;
    }

    public String getIsha() {
        return isha;
    }

    public String getIsha_jamat() {
        if (this.isha_jamat != null && !this.isha_jamat.equals(NULL)) {
            return this.isha_jamat;
        }

        // Same fallback, keyed by ID_ISHA and the isha time.
        if (this.contry.equalsIgnoreCase("morocco")) {
            return Utils.addTime(Preference.prayer_type.ID_ISHA, getIsha());
        }

        return NULL;
    }

    public String getMaghrib() {
        return this.maghrib;
    }

    public String getMaghrib_jamat() {
        if (this.maghrib_jamat != null && !this.maghrib_jamat.equals(NULL)) {
            return this.maghrib_jamat;
        }

        // Same fallback, keyed by ID_MAGHRIB and the maghrib time.
        if (this.contry.equalsIgnoreCase("morocco")) {
            return Utils.addTime(Preference.prayer_type.ID_MAGHRIB, getMaghrib());
        }

        return NULL;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset jamat time shows as null or 00:00, never as its
        // computed value.
        return "str_monthly_schedule{" + "date='" + date + '\'' + ", fajr='" + fajr + '\'' + ", fajr_jamat='" + fajr_jamat + '\'' + ", sunrise='" + sunrise + '\'' + ", dhuhr='" + dhuhr + '\'' + ", dhuhr_jamat='" + dhuhr_jamat + '\'' + ", asr='" + asr + '\'' + ", asr_jamat='" + asr_jamat + '\'' + ", maghrib='" + maghrib + '\'' + ", maghrib_jamat='" + maghrib_jamat + '\'' + ", isha='" + isha + '\'' + ", isha_jamat='" + isha_jamat + '\'' + ", contry='" + contry + '\'' + '}';
    }
}
