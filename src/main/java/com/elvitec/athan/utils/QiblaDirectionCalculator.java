/*
 * Computes the bearing in degrees from north, from a given latitude and longitude to the fixed
 * point in QIBLA_LATITUDE and QIBLA_LONGITUDE. It uses the great-circle bearing formula with a
 * plain arctangent, then picks a quadrant correction by comparing the position with the target.
 */
package com.elvitec.athan.utils;

public class QiblaDirectionCalculator {

    public static final double QIBLA_LATITUDE = Math.toRadians(21.4225);
    public static final double QIBLA_LONGITUDE = Math.toRadians(39.8261);

    public static double getQiblaDirectionFromNorth(double latitude, double longitude) {

        double lat = Math.toRadians(latitude), lon = Math.toRadians(longitude);
        double y = Math.sin(QIBLA_LONGITUDE - lon);
        double x = Math.cos(lat) * Math.tan(QIBLA_LATITUDE) - Math.sin(lat) * Math.cos(QIBLA_LONGITUDE - lon);
        // atan of the ratio only spans -90 to 90, so the checks below add 180 in some cases; for
        // example, a raw 30 in the first matching branch becomes 210. At exactly the target
        // latitude, no correction runs.
        double direction = Math.toDegrees(Math.atan(y/x));
        double correctionAngle = direction;

        if (lat > QIBLA_LATITUDE) {
            if (((lon > QIBLA_LONGITUDE) || (lon < (QIBLA_LONGITUDE + Math.toRadians(-180)))) && (direction > 0) && (direction <= 90)) {
                correctionAngle = 180 + direction;
            } else if ((lon > QIBLA_LONGITUDE) || (lon < (QIBLA_LONGITUDE + Math.toRadians(-180)))) {
                correctionAngle = direction;
            }
            else if (direction > -90 && direction < 0) {
                correctionAngle = 180 + direction;
            }
        }

        if (lat < QIBLA_LATITUDE) {
            if ((lon > QIBLA_LONGITUDE) || (lon < (QIBLA_LONGITUDE + Math.toRadians(-180)))) {
                if (direction > 0 && direction < 90) {
                    correctionAngle = 180 + direction;
                }
            }
            else if (direction > -90 && direction <= 0) {
                correctionAngle = 180 + direction;
            }
        }

        return correctionAngle;
    }
}
