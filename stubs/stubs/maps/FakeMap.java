// Stand-in for the Play services maps host (see ShadowMapView): the map delegate that Play services would hand
// a GoogleMap, and the factories it would set up. It draws nothing; it keeps what the code sets (markers,
// polygons, camera, map type, listeners) so that what the code reads back answers, and a listener can be fired.
package stubs.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FakeMap implements InvocationHandler {
    // The marker and polygon delegates' methods carry obfuscated names (play-services-maps 19.0.0):
    // "setter getter property" pairs, then "method !operation".
    static final Map<String, String> MARKER = table("zzw zzj position", "zzA zzm title", "zzy zzl snippet", "zzz zzi tag",
            "zzp zzd alpha", "zzo !remove", "zzD !show", "zzE !equals", "zzg !hash");
    static final Map<String, String> POLYGON = table("zzt zzm points", "zzy zzj tag", "zzq zzf fillColor",
            "zzo !remove", "zzB !equals", "zzi !hash");

    public final List<Shape> markers = new ArrayList<>();
    public final List<Shape> polygons = new ArrayList<>();
    /** What the code gave to the map's setOn...Listener methods, by setter name (the library's wrappers). */
    public final Map<String, Object> listeners = new HashMap<>();
    public CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    public int mapType = GoogleMap.MAP_TYPE_NORMAL;
    final GoogleMap googleMap;

    FakeMap() {
        initFactories();
        googleMap = new GoogleMap(proxy(IGoogleMapDelegate.class, this));
    }

    /** The map of a MapView, the one its getMapAsync answers with. */
    public static FakeMap of(MapView view) {
        return ((ShadowMapView) Shadow.extract(view)).map;
    }

    /** Calls what the code gave to a listener setter (e.g. "setOnMapLongClickListener") with a LatLng or a Shape. */
    public void fire(String setter, Object arg) throws ReflectiveOperationException {
        Object stub = listeners.get(setter);
        Object value = arg instanceof Shape ? ((Shape) arg).delegate : arg;
        for (Method m : stub.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getDeclaringClass() != Object.class && p.length == 1 && p[0] != Object.class && p[0].isInstance(value)) {
                m.setAccessible(true);
                m.invoke(stub, value);
                return;
            }
        }
        throw new IllegalStateException("no method for " + value + " on " + stub.getClass());
    }

    @Override
    public Object invoke(Object self, Method m, Object[] a) {
        String n = m.getName();
        if (m.getDeclaringClass() == Object.class) return objectMethod(self, n, a);
        switch (n) {
            case "addMarker": {
                MarkerOptions o = (MarkerOptions) a[0];
                // Only position, title, snippet and alpha are kept; icon, anchor, visibility and
                // the rest are dropped, so their getters answer defaults rather than what the
                // options set.
                Shape s = new Shape(m.getReturnType(), MARKER, markers);
                s.values.put("position", o.getPosition());
                s.values.put("title", o.getTitle());
                s.values.put("snippet", o.getSnippet());
                s.values.put("alpha", o.getAlpha());
                return s.delegate;
            }
            case "addPolygon": {
                PolygonOptions o = (PolygonOptions) a[0];
                // Only points and fill colour are kept; stroke colour, width and holes are
                // dropped.
                Shape s = new Shape(m.getReturnType(), POLYGON, polygons);
                s.values.put("points", new ArrayList<>(o.getPoints()));
                s.values.put("fillColor", o.getFillColor());
                return s.delegate;
            }
            // Every update lands at once and a callback passed to the animate calls is never run,
            // where the real map animates and then calls onFinish.
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                moveTo(ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                return null;
            case "getCameraPosition":
                return camera;
            case "setMapType":
                mapType = (Integer) a[0];
                return null;
            default:
                // A listener is only stored; no event reaches it unless a test calls fire, whereas
                // the real map calls it on the user's gestures.
                if (n.startsWith("setOn")) listeners.put(n, a[0]);
                // Any other call, getProjection and getUiSettings among them, answers zero, false,
                // null or a delegate that does nothing, unlike the real map.
                return defaultFor(m.getReturnType());
        }
    }

    /** A camera update made by the factory below: a position, a target keeping the zoom, or bounds to fit. */
    void moveTo(Object update) {
        if (update instanceof CameraPosition) {
            camera = (CameraPosition) update;
        } else if (update instanceof LatLng) {
            camera = CameraPosition.fromLatLngZoom((LatLng) update, camera.zoom);
        } else if (update instanceof LatLngBounds) {
            // Padding and the view's size are ignored, unlike the real bounds update: a box 10
            // degrees tall and 5 wide gives zoom log2(360 / 10) ≈ 5.17 at its center.
            LatLngBounds b = (LatLngBounds) update;
            double lngSpan = b.northeast.longitude - b.southwest.longitude;
            double span = Math.max(b.northeast.latitude - b.southwest.latitude, lngSpan < 0 ? lngSpan + 360 : lngSpan);
            // zoom z shows about 360 / 2^z degrees across
            float zoom = (float) Math.min(21, Math.log(360 / Math.max(span, 1e-6)) / Math.log(2));
            camera = CameraPosition.fromLatLngZoom(b.getCenter(), zoom);
        }
    }

    /** A marker or polygon on the map, with what was set on it. */
    public final class Shape implements InvocationHandler {
        final Map<String, String> table;
        final List<Shape> owner;
        final Map<String, Object> values = new HashMap<>();
        final Object delegate;
        public boolean infoWindowShown;

        Shape(Class<?> type, Map<String, String> table, List<Shape> owner) {
            this.table = table;
            this.owner = owner;
            delegate = proxy(type, this);
            owner.add(this);
        }

        /** A property as the code set it (title, position, tag, points, alpha...). */
        public Object get(String property) {
            Object v = values.get(property);
            return v instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) v) : v;
        }

        @Override
        public Object invoke(Object self, Method m, Object[] a) {
            if (m.getDeclaringClass() == Object.class) return objectMethod(self, m.getName(), a);
            String p = table.get(m.getName());
            if (p == null) return defaultFor(m.getReturnType());
            switch (p) {
                case "!remove": owner.remove(this); return null;
                case "!show": infoWindowShown = true; return null;
                case "!equals": return self == a[0];
                case "!hash": return System.identityHashCode(self);
                default:
                    if (a == null || a.length == 0) {
                        Object v = values.get(p);
                        return v != null ? v : defaultFor(m.getReturnType());
                    }
                    values.put(p, a[0]);
                    return null;
            }
        }
    }

    /** The factories' static delegates, which MapsInitializer would set from Play services. */
    static void initFactories() {
        try {
            for (Class<?> c : new Class<?>[] {CameraUpdateFactory.class, BitmapDescriptorFactory.class})
                for (Field f : c.getDeclaredFields())
                    if (Modifier.isStatic(f.getModifiers()) && f.getType().isInterface()) {
                        f.setAccessible(true);
                        if (f.get(null) == null) f.set(null, proxy(f.getType(), FakeMap::factory));
                    }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object factory(Object self, Method m, Object[] a) {
        if (m.getDeclaringClass() == Object.class) return objectMethod(self, m.getName(), a);
        if (m.getDeclaringClass() == ICameraUpdateFactoryDelegate.class) {
            switch (m.getName()) {
                // Only these three updates are built; newCameraPosition, zoomTo, zoomIn, scrollBy
                // and the rest answer an inert default rather than an update.
                case "newLatLngZoom": return ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) a[0], (Float) a[1]));
                case "newLatLng":
                case "newLatLngBounds": return ObjectWrapper.wrap(a[0]);
            }
        }
        return defaultFor(m.getReturnType());
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    static Object objectMethod(Object self, String n, Object[] a) {
        if (n.equals("equals")) return self == a[0];
        if (n.equals("hashCode")) return System.identityHashCode(self);
        return "FakeMap delegate";
    }

    /** Zero, false or null; for a delegate type (UiSettings, Projection...), a delegate that does nothing. */
    static Object defaultFor(Class<?> r) {
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (r.isInterface()) return proxy(r, (self, m, a) ->
                m.getDeclaringClass() == Object.class ? objectMethod(self, m.getName(), a) : defaultFor(m.getReturnType()));
        return null;
    }

    static Map<String, String> table(String... rows) {
        Map<String, String> t = new HashMap<>();
        for (String row : rows) {
            String[] w = row.split(" ");
            if (w.length == 3) t.put(w[1], w[2]);
            t.put(w[0], w[w.length - 1]);
        }
        return t;
    }
}
