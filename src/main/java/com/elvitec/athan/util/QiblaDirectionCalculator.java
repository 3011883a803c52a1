/*
 * Computes the initial great-circle bearing from a given point to fixed target coordinates, in
 * degrees clockwise from north. The quadrant that atan loses is restored by the latitude and
 * longitude checks below.
 */
package com.elvitec.athan.util;

public class QiblaDirectionCalculator {

    // The kaaba coordinates
    public static final double QIBLA_LATITUDE = Math.toRadians(21.4225);
    public static final double QIBLA_LONGITUDE = Math.toRadians(39.8261);

    /**
     * Calculates the angle from the user's position towards the qibla in degrees
     * <p/>
     * It takes the lat and lng in degrees
     */

    public static double getQiblaDirectionFromNorth(double latitude, double longitude) {
        latitude = Math.toRadians(latitude);
        longitude = Math.toRadians(longitude);

        // The bearing satisfies tan θ = x / y, with x = sin Δλ and y = cos φ·tan φt − sin φ·cos
        // Δλ.
        double x = Math.sin(QIBLA_LONGITUDE - longitude);
        double y = Math.cos(latitude) * Math.tan(QIBLA_LATITUDE) - Math.sin(latitude) * Math.cos(QIBLA_LONGITUDE - longitude);

        // atan gives only -90 to 90 degrees, and y = 0 gives ±90. The result is not normalized, so
        // after the +180 corrections it lies in (-90, 270].
        double bearing = Math.toDegrees(Math.atan(x / y));

        // Example: from latitude 0, longitude 0, x ≈ 0.641 and y ≈ 0.392, so atan gives ≈ 58.5.
        // The point is south of the target and west of it within 180°, so only a bearing in -90 to
        // 0 would be shifted, and ≈ 58.5 is returned.
        if (latitude > QIBLA_LATITUDE) {
            // True when the point lies east of the target or west of the target's antimeridian,
            // that is, when the target lies westward.
            if (longitude > QIBLA_LONGITUDE || longitude < Math.toRadians(-180) + QIBLA_LONGITUDE) {

                if (bearing > 0 && bearing <= 90) {
                    bearing = bearing + 180.0;
                }
            }

            if (!(longitude > QIBLA_LONGITUDE || longitude < Math.toRadians(-180) + QIBLA_LONGITUDE)) {

                if (bearing > -90 && bearing < 0) {
                    bearing = bearing + 180.0;
                }
            }
        }

        if (latitude < QIBLA_LATITUDE) {
            if (longitude > QIBLA_LONGITUDE || longitude < Math.toRadians(-180) + QIBLA_LONGITUDE) {
                if (bearing > 0 && bearing < 90) {
                    bearing = bearing + 180;
                }
            }

            if (!(longitude > QIBLA_LONGITUDE || longitude < Math.toRadians(-180) + QIBLA_LONGITUDE)) {
                if (bearing > -90 && bearing <= 0) {
                    bearing = bearing + 180;
                }
            }
        }

        return bearing;
    }
}
