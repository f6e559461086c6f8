// Stand-in for the Play services maps host: Play services, which renders Google maps on a device, is absent
// here, so the real MapView never answers getMapAsync. This Robolectric shadow (registered for the start and
// every test in src/test/resources/robolectric.properties) answers it with a GoogleMap over FakeMap.
package stubs.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {
    final FakeMap map = new FakeMap();
    /** Set by onDestroy, which would release the map's renderer. */
    public boolean destroyed;

    // The lifecycle calls would ask Play services for the map; the stand-in has nothing to start or stop.
    @Implementation protected void onCreate(Bundle savedInstanceState) {}
    @Implementation protected void onStart() {}
    @Implementation protected void onResume() {}
    @Implementation protected void onPause() {}
    @Implementation protected void onStop() {}
    @Implementation protected void onDestroy() { destroyed = true; }
    @Implementation protected void onLowMemory() {}
    @Implementation protected void onSaveInstanceState(Bundle outState) {}

    /** Answers later on the main thread, as the real one does, always with this view's one map. */
    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the real MapView, which throws IllegalStateException when getMapAsync is called
        // off the main thread, this accepts any thread and posts to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map.googleMap));
    }
}
