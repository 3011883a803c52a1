// Stands in for the device's geocoder under Robolectric: answers from the stub server's cities data (stubs/server/data/places/cities.json).
package com.elvitec.athan.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.Cities;

@Implements(Geocoder.class)
public class ShadowGeocoderStub {

    @RealObject
    private Geocoder geocoder;

    /** While set, names are not looked up: the lookup fails as it does with no network. */
    public static boolean offline;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) throws IOException {
        if (offline) throw new IOException("no network");
        return addresses(Cities.byName(name), max);
    }

    /** The nearest cities within 100 km; none farther out. */
    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        return addresses(Cities.near(lat, lon, 100), max);
    }

    private List<Address> addresses(List<Cities.City> cities, int max) {
        Locale locale = ReflectionHelpers.getField(geocoder, "mLocale");
        List<Address> list = new ArrayList<>();
        for (Cities.City c : cities.subList(0, Math.min(max, cities.size()))) {
            Address a = new Address(locale);
            a.setLocality(c.name(locale.getLanguage()));
            a.setAdminArea(c.state);
            a.setCountryName(c.country(locale.getLanguage()));
            a.setCountryCode(c.countryCode);
            a.setLatitude(c.lat);
            a.setLongitude(c.lon);
            list.add(a);
        }
        return list;
    }
}
