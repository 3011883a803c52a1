// Stands in for the prayer-time services' own tables: the day's prayer times from the sun's position (the usual angle-based method).
package stubserver;

import java.time.LocalDate;

final class SunTimes {

    private SunTimes() {
    }

    /**
     * Fajr, sunrise, dhuhr, asr, sunset (maghrib), isha as minutes after local midnight; fajr and isha by the sun's
     * depression angle, asr when a thing's shadow is asrFactor times its length plus its noon shadow.
     */
    static int[] minutes(LocalDate date, double lat, double lon, double tz, double fajrAngle, double ishaAngle, int asrFactor) {
        double jd = date.toEpochDay() + 2440587.5 - lon / (15 * 24.0);
        double[] hours = {
                angleTime(jd, 5 / 24.0, lat, -fajrAngle, true),
                angleTime(jd, 6 / 24.0, lat, -0.833, true),
                noon(jd, 12 / 24.0),
                angleTime(jd, 13 / 24.0, lat, asrAngle(jd, 13 / 24.0, lat, asrFactor), false),
                angleTime(jd, 18 / 24.0, lat, -0.833, false),
                angleTime(jd, 18 / 24.0, lat, -ishaAngle, false)};
        int[] out = new int[hours.length];
        for (int i = 0; i < hours.length; i++) {
            out[i] = (int) Math.round((hours[i] + tz - lon / 15.0) * 60);
        }
        return out;
    }

    static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    /** Declination (degrees) and equation of time (hours) at Julian day jd. */
    private static double[] sun(double jd) {
        double d = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15.0;
        double eqt = q / 15.0 - ra;
        eqt -= 24 * Math.round(eqt / 24);
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt};
    }

    private static double noon(double jd, double part) {
        return 12 - sun(jd + part)[1];
    }

    private static double angleTime(double jd, double part, double lat, double angle, boolean beforeNoon) {
        double decl = Math.toRadians(sun(jd + part)[0]);
        double phi = Math.toRadians(lat);
        double cos = (Math.sin(Math.toRadians(angle)) - Math.sin(decl) * Math.sin(phi)) / (Math.cos(decl) * Math.cos(phi));
        double t = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15.0;
        return noon(jd, part) + (beforeNoon ? -t : t);
    }

    private static double asrAngle(double jd, double part, double lat, int factor) {
        double decl = sun(jd + part)[0];
        return Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
    }
}
