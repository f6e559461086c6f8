/*
 * Turns coordinates or a search term into Address lists. It asks the platform Geocoder first and
 * falls back to a JSON web service when that returns nothing or throws. Both fallbacks share one
 * static OkHttpClient and one parser, getAddress, which maps each result's address_components into
 * an Address. The language sent to the service comes from a string resource and defaults to "en".
 * The country-code lookup uses only the platform Geocoder.
 */
package com.evlalor.myauroraforecast.models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.evlalor.myauroraforecast.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CustomGeocoder {
    public static final String TAG = "CustomGeocoder";

    /**
     * Shared by every instance and both fallback lookups, so OkHttp's connection pool is reused
     * across calls.
     */
    static OkHttpClient client = new OkHttpClient();
    private Context context;
    private Geocoder geocoder;

    /**
     * If Geocoder construction throws, geocoder stays null; later platform calls then throw inside
     * their own try blocks, and the lookups treat that like an empty result.
     */
    public CustomGeocoder(final Context context) {
        try {
            this.context = context;
            geocoder = new Geocoder(context, Locale.getDefault());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a blocking request, so it must not be called on the main thread. Returns null when the
     * request fails or the body is not a JSON object. Returns an empty list when status is not
     * "OK" or there are no results. Otherwise returns at most maxResults addresses, in service
     * order.
     */
    private static List<Address> getAddress(final String url, final int maxResults) {
        final Request request = new Request.Builder().url(url).build();

        List<Address> addresses = null;

        final Response response;
        final String jsonData;
        try {
            response = client.newCall(request).execute();
            jsonData = response.body().string();
        } catch (final IOException ignored) {
            return addresses;
        }
        try {
            // The body was already read into jsonData, so closing here only releases the
            // connection.
            response.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            final JSONObject jObject = new JSONObject(jsonData);
            addresses = new ArrayList<>();

            if ("OK".equalsIgnoreCase(jObject.getString("status"))) {
                final JSONArray results = jObject.getJSONArray("results");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length() && i < maxResults; i++) {
                        final JSONObject result = results.getJSONObject(i);
                        final Address address = new Address(Locale.getDefault());

                        final JSONArray componentsArray = result.getJSONArray("address_components");
                        // Street parts are collected separately and joined after the loop, because
                        // number and route arrive as separate components in any order.
                        String streetNumber = "";
                        String streetName = "";
                        for (int addressIndex = 0; addressIndex < componentsArray.length(); addressIndex++) {
                            final JSONObject component = componentsArray.getJSONObject(addressIndex);
                            final JSONArray types = component.getJSONArray("types");
                            for (int typeIndex = 0; typeIndex < types.length(); typeIndex++) {
                                final String type = types.getString(typeIndex);
                                // A component may carry several types; locality and postal_town
                                // both write the locality, so whichever appears later in the array
                                // wins.
                                if (type.equals("locality")) {
                                    address.setLocality(component.getString("long_name"));
                                } else if (type.equals("street_number")) {
                                    streetNumber = component.getString("long_name");
                                } else if (type.equals("route")) {
                                    streetName = component.getString("long_name");
                                } else if (type.equals("postal_town")) {
                                    address.setLocality(component.getString("long_name"));
                                } else if (type.equals("administrative_area_level_2")) {
                                    address.setAdminArea(component.getString("long_name"));
                                } else if (type.equals("country")) {
                                    address.setCountryName(component.getString("long_name"));
                                }
                            }
                        }

                        // The name comes before the number: route "Main Street" and number "12"
                        // give "Main Street 12". With neither present, the line is a single space.
                        address.setAddressLine(0, streetName + " " + streetNumber);
                        address.setLatitude(result.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                        address.setLongitude(result.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                        addresses.add(address);
                    }
                }
            }
        } catch (final JSONException ignored) {
            // addresses parsed before the error are still returned
        }

        return addresses;
    }

    /**
     * Uses only the platform Geocoder, asking for one result, and returns its country code, or
     * null when there is no result or the lookup throws.
     */
    public String getCountryCodeFromLocation(final double latitude, final double longitude) {
        try {
            final List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
            if (address != null && address.size() > 0) {
                return address.get(0).getCountryCode();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Address> getFromLocation(final double latitude, final double longitude, final int maxResults) {
        List<Address> addresses = null;
        try {
            // The platform geocoder is asked for a single result; maxResults only limits the web
            // fallback.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (addresses == null) {
            addresses = new ArrayList<>();
        }

        // An empty list, whether from the platform or from a failure above, triggers the web
        // service.
        if (addresses.size() == 0) {
            String language = null;
            try {
                language = context.getString(R.string.notification_language);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            try {
                // Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so
                // latitude 64.1 is sent as "64.100000". The result can be null if getAddress
                // fails.
                addresses = getAddress(String.format(Locale.US,
                        "https://www.geodata-service.example/app-apis/data/g.php?la=%1$f&lo=%2$f&lang=%3$s",
                        latitude, longitude, language == null ? "en" : language), maxResults);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        return addresses;
    }

    public List<Address> getFromLocationName(final String searchTerm, final int maxResults) {
        List<Address> addresses = null;
        try {
            // As in getFromLocation, the platform is asked for one result only.
            addresses = geocoder.getFromLocationName(searchTerm, 1);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (addresses == null) {
            addresses = new ArrayList<>();
        }

        if (addresses.size() == 0) {
            String language = null;
            try {
                language = context.getString(R.string.notification_language);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            try {
                // The term is URL-encoded as UTF-8, so "New York" is sent as "New+York".
                addresses = getAddress("https://www.geodata-service.example/app-apis/data/g.php?loc=" + URLEncoder.encode(searchTerm, "UTF-8") + "&lang=" +
                        (language == null ? "en" : language), maxResults);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        return addresses;
    }
}
