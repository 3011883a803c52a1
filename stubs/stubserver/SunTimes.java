// Stands in for the prayer-time services' own astronomy: the sun's daily times for a place, from its position and the twilight angles a service uses.
package stubserver;

import java.util.Calendar;

final class SunTimes {

    private SunTimes() {
    }

    /**
     * Minutes after local midnight of {fajr, sunrise, dhuhr, asr (shadow factor 1), sunset, isha} on that day, at
     * lat/lon (degrees, east positive) in a zone tz hours from UTC, with dawn and nightfall at the given sun depths.
     */
    static int[] day(int year, int month, int dayOfMonth, double lat, double lon, double tz, double fajrAngle, double ishaAngle) {
        Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, dayOfMonth, 12, 0, 0);
        double d = c.getTimeInMillis() / 86400000.0 + 2440587.5 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double decl = Math.asin(Math.sin(e) * Math.sin(l));
        double eqt = q / 15 - ra;
        eqt -= 24 * Math.floor(eqt / 24 + 0.5);
        double noon = 12 + tz - lon / 15 - eqt;
        double phi = Math.toRadians(lat);
        double asrAngle = -Math.atan(1 / (1 + Math.tan(Math.abs(phi - decl))));
        return new int[]{
                minutes(noon - hours(fajrAngle, phi, decl)),
                minutes(noon - hours(0.833, phi, decl)),
                minutes(noon),
                minutes(noon + hours(Math.toDegrees(asrAngle), phi, decl)),
                minutes(noon + hours(0.833, phi, decl)),
                minutes(noon + hours(ishaAngle, phi, decl))};
    }

    /** Hours between noon and the sun standing the given degrees below the horizon. */
    private static double hours(double depth, double phi, double decl) {
        double cos = (-Math.sin(Math.toRadians(depth)) - Math.sin(decl) * Math.sin(phi)) / (Math.cos(decl) * Math.cos(phi));
        return Math.toDegrees(Math.acos(cos)) / 15;
    }

    private static int minutes(double hours) {
        return (int) Math.round(hours * 60);
    }

    static String hhmm(int minutes) {
        return String.format(java.util.Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
