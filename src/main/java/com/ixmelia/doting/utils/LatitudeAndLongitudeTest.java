/*
 * Checks a coordinate pair given as strings for numeric range.
 */
package com.ixmelia.doting.utils;

public class LatitudeAndLongitudeTest {

    /**
     * 纬度在 -90~90、经度在 -180~180 的数字，且不全为 0
     */
    public static boolean CheckLocation(String latitude, String longitude) {
        try {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && !(lat == 0 && lng == 0);
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }
}
