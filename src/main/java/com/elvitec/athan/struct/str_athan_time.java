/*
 * Groups the seven time slots of one day (fajr, sunrise, dhuhr, asr, sunset, maghrib, isha) as
 * mutable str_athan_time_day references. The empty constructor leaves every slot null, so each one
 * must be filled through its setter before it is read; a getter on an unset slot returns null.
 */
package com.elvitec.athan.struct;

public class str_athan_time {
    /**
     * The explicit null initializers equal Java's default. A slot stays null until its setter
     * runs, and setters also accept null to clear a slot.
     */
    private str_athan_time_day fajr = null;
    private str_athan_time_day sunrise = null;
    private str_athan_time_day dhuhr = null;
    private str_athan_time_day asr = null;
    private str_athan_time_day sunset = null;
    private str_athan_time_day maghrib = null;
    private str_athan_time_day isha = null;

    public str_athan_time () {
    }

    public str_athan_time_day getAsr() {
        return asr;
    }

    public str_athan_time_day getDhuhr() {
        return dhuhr;
    }

    public str_athan_time_day getFajr() {
        return fajr;
    }

    public str_athan_time_day getIsha() {
        return isha;
    }

    public str_athan_time_day getMaghrib() {
        return maghrib;
    }

    public str_athan_time_day getSunrise() {
        return sunrise;
    }

    public str_athan_time_day getSunset() {
        return sunset;
    }

    public void setAsr(str_athan_time_day asr) {
        this.asr = asr;
    }

    public void setDhuhr(str_athan_time_day dhuhr) {
        this.dhuhr = dhuhr;
    }

    public void setFajr(str_athan_time_day fajr) {
        this.fajr = fajr;
    }

    public void setIsha(str_athan_time_day isha) {
        this.isha = isha;
    }

    public void setMaghrib(str_athan_time_day maghrib) {
        this.maghrib = maghrib;
    }

    public void setSunrise(str_athan_time_day sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(str_athan_time_day sunset) {
        this.sunset = sunset;
    }
}
