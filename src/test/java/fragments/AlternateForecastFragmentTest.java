/*
 * Robolectric tests for the cloud-cover page. The first attaches AlternateForecastFragment to a
 * bare activity and checks its text against the store's weather days. It then clears the days,
 * fires ListenerRegistry.notifyDataUpdated(), and expects the clouds_none string. The second
 * checks which fragment MainActivity's pager item 2 holds. It must be AlternateForecastFragment
 * near Reykjavik and ForecastFragment once the saved location moves to Oslo. The store and the
 * saved location are shared app-wide state, so each test saves its location first and tearDown
 * clears the days.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.MainActivity;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.WeatherDay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.aurora.AuroraStore;
import app.aurora.ListenerRegistry;
import app.aurora.LocationHelper;

@RunWith(RobolectricTestRunner.class)
public class AlternateForecastFragmentTest {

    /**
     * Writes the place into the Robolectric application, so whatever later reads the custom
     * location sees these coordinates and timezone.
     */
    private static void moveTo(double latitude, double longitude, String timezone) {
        CustomLocation place = new CustomLocation();
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setLocationName("Somewhere, Somewhere");
        place.setTimezone(timezone);
        LocationHelper.saveCustomLocation(RuntimeEnvironment.getApplication(), place);
    }

    /** The page in the main screen's slot tab. */
    private static Fragment slotPage(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Runs the main looper's pending work before the fragments are searched, so the pager has
        // created the page for item 2, the third page.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first attached fragment of either kind, or null when neither is there, which
        // makes the caller's instanceof assertion fail.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof AlternateForecastFragment || fragment instanceof ForecastFragment)
                return fragment;
        return null;
    }

    @After
    public void tearDown() {
        // The store is static, so weather days set in one test would otherwise still be there in
        // the next.
        AuroraStore.setWeatherDays(null);
    }

    @Test
    public void showsTheCloudCoverOfTheStoresWeatherDaysAndFollowsItsUpdates() throws Exception {
        // 21:00 and 22:00 UTC, Reykjavik's time.
        JSONObject day = new JSONObject().put("date", "2024-01-10").put("forecasts", new JSONArray()
                .put(new JSONObject().put("timestamp", 1704920400L).put("clouds", 80))
                .put(new JSONObject().put("timestamp", 1704924000L).put("clouds", 15)));
        AuroraStore.setWeatherDays(new ArrayList<>(List.of(new WeatherDay(day))));
        moveTo(64.1, -21.9, "Atlantic/Reykjavik");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlternateForecastFragment fragment = new AlternateForecastFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView clouds = fragment.getView().findViewById(R.id.cloudsText);

        // The text is one date line, then one line per forecast with its time as HH:mm in the
        // saved timezone. Reykjavik stays at UTC all year, so the two timestamps print as 21:00
        // and 22:00.
        assertEquals("2024-01-10\n21:00: 80% clouds\n22:00: 15% clouds\n", clouds.getText().toString());

        // A new location clears the days until its forecast arrives.
        AuroraStore.setWeatherDays(null);
        ListenerRegistry.notifyDataUpdated();
        assertEquals(activity.getString(R.string.clouds_none), clouds.getText().toString());
    }

    @Test
    public void theSlotTabShowsCloudsInsideTheBoxAndTheGalleryOutside() {
        moveTo(64.1, -21.9, "Atlantic/Reykjavik");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(slotPage(activity) instanceof AlternateForecastFragment);

        moveTo(59.9, 10.7, "Europe/Oslo");
        ListenerRegistry.notifyDataUpdated();
        assertTrue(slotPage(activity) instanceof ForecastFragment);
    }
}
