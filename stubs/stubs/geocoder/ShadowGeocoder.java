// Stand-in for the device's geocoder: on a device android.location.Geocoder answers from the geocoding
// service of Google Play services, which is absent here. This Robolectric shadow (registered for the start
// and every test in src/test/resources/robolectric.properties) answers from the stand-in server's gazetteer
// (stubs/server/places.tsv; the tests and the start run in the project folder): the nearest place (300 km at
// most) for coordinates, the places of that name for a name. Only the calls the app makes are served.
package stubs.geocoder;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Android's Geocoder rejects a latitude outside -90..90 or a longitude outside -180..180 with
 * IllegalArgumentException; this shadow checks no range.
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {

    /** The gazetteer's rows: name, region, country, country code, latitude, longitude, time zone, local names. */
    private static List<String[]> places() throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/places.tsv")))
            if (!line.startsWith("#") && !line.isBlank()) places.add((line + "\t ").split("\t"));
        return places;
    }

    private static Address address(String[] place) {
        // Addresses use the default locale, not the Geocoder's own locale as in Android.
        Address address = new Address(Locale.getDefault());
        address.setLocality(place[0]);
        address.setAdminArea(place[1]);
        address.setCountryName(place[2]);
        address.setCountryCode(place[3]);
        address.setLatitude(Double.parseDouble(place[4]));
        address.setLongitude(Double.parseDouble(place[5]));
        return address;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String[] nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (String[] place : places()) {
            Location.distanceBetween(latitude, longitude, Double.parseDouble(place[4]), Double.parseDouble(place[5]), distance);
            if (distance[0] < best) {
                best = distance[0];
                nearest = place;
            }
        }
        List<Address> addresses = new ArrayList<>();
        if (nearest != null && best <= 300_000 && maxResults > 0) addresses.add(address(nearest));
        return addresses;
    }

    /** A place whose name, or one of its local names, is the name before the first comma. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        // A null name throws NullPointerException here, where Android's Geocoder throws
        // IllegalArgumentException.
        String name = locationName.split(",")[0].trim();
        List<Address> addresses = new ArrayList<>();
        for (String[] place : places())
            for (String known : (place[0] + ";" + place[7].replaceAll("\\w+:", "")).split(";"))
                if (known.trim().equalsIgnoreCase(name) && addresses.size() < maxResults) {
                    addresses.add(address(place));
                    break;
                }
        return addresses;
    }
}
