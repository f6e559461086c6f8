// Stand-in for Play services' fused location provider: Google Play services, which serves
// LocationServices.getFusedLocationProviderClient on a device, is absent here. This Robolectric shadow
// (registered for the start and every test in src/test/resources/robolectric.properties) hands out a
// FusedLocationClient over the platform LocationManager instead.
package stubs.location;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationClient(context);
    }

    /**
     * Play services launches error resolutions from the given Activity; here the activity serves
     * only as a Context.
     */
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationClient(activity);
    }
}
