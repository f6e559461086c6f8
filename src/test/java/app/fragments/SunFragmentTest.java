/*
 * Drives the sun tab of the main screen under Robolectric. Each test builds MainActivity, pages
 * the ViewPager to the SunFragment and reads its RecyclerView, or binds a ForecastImageAdapter
 * directly. The tests check the row count, the ForecastImage a row tap passes to
 * ImageViewerActivity, that detaching the fragment unregisters the list from its adapter, and the
 * URL built when AuroraStore's useTileServer is set. ImageLoads.setUp runs before each test, and
 * tearDown puts useTileServer back, because AuroraStore's statics outlive a test in the sandbox.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.ImageViewerActivity;
import com.evlalor.myauroraforecast.controllers.MainActivity;
import com.evlalor.myauroraforecast.models.ForecastImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.adapters.ForecastImageAdapter;
import app.aurora.AuroraStore;

@RunWith(RobolectricTestRunner.class)
public class SunFragmentTest {

    @Before
    public void setUp() {
        // Runs before any activity or adapter is built, so whatever ImageLoads prepares is in
        // place when the tab's rows bind.
        ImageLoads.setUp();
    }

    @After
    public void tearDown() {
        // The dense-screen test sets useTileServer to 2. Without this reset, later tests would
        // build their image URLs with that value, since the store is static.
        AuroraStore.setUseTileServer(0);
    }

    /** The sun tab of the main screen, as the tab host builds it. */
    private static RecyclerView sunList(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        // Setting the current item only schedules work. Idling the main looper lets the pager
        // create SunFragment and its view before the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof SunFragment)
                return fragment.getView().findViewById(R.id.listView);
        // Null when the pager created no SunFragment, so the caller then fails on its first use of
        // the list.
        return null;
    }

    /**
     * Taps the image of one row and returns the ForecastImage that the tap put under the "image"
     * extra of the intent that started the viewer.
     */
    private static ForecastImage tapRow(MainActivity activity, RecyclerView list, int position) throws Exception {
        ImageView image = ImageLoads.row(list, position).findViewById(R.id.image);
        // The tap happens only after waitFor reports the image as loaded. A false result fails the
        // test here rather than at the intent lookup.
        assertTrue(ImageLoads.waitFor(image));
        image.performClick();
        Intent viewer = ImageLoads.started(activity, ImageViewerActivity.class);
        return (ForecastImage) viewer.getSerializableExtra("image");
    }

    @Test
    public void listsTheForecastImagesAndATapOpensTheViewer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = sunList(activity);

        // The tab is expected to hold 19 rows. Row 1 carries image ID 4, and its URL is the
        // get-images address with id=4.
        assertEquals(19, list.getAdapter().getItemCount());
        ForecastImage image = tapRow(activity, list, 1);
        assertEquals(4, image.getImageID());
        assertEquals("https://www.forecastapps.example/app-apis/aurora/get-images.php?id=4&size=1024x1", image.getImageURL());
    }

    @Test
    public void aListTakenOffScreenLetsGoOfTheKeptAdapter() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView.Adapter<?> adapter = sunList(activity).getAdapter();
        // Detaching runs the fragment's view teardown. The adapter was read beforehand, so it must
        // end with no observers, meaning a list taken off screen does not stay registered with it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof SunFragment)
                activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        assertFalse(adapter.hasObservers());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void denseScreensGetLargeImagesFromTheStaticHostWhenTheServerSaysSo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server's useTileServer, set just before the tab builds its list.
        AuroraStore.setUseTileServer(2);
        // sunList runs after the flag is set, so the list is built with useTileServer 2. Under
        // xxhdpi, row 0 (image 3) then gets the 1024x2 .jpg address instead of the get-images.php
        // one.
        ForecastImage image = tapRow(activity, sunList(activity), 0);

        assertEquals("https://forecastapps-images.example/app-images/aurora/1024x2/3.jpg", image.getImageURL());
    }

    @Test
    public void aStaleImageIsFetchedAfreshOnce() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences flags = context.getSharedPreferences("ImageInvalidation", Context.MODE_PRIVATE);
        // Flags image 3 as stale. commit writes synchronously, so the adapter sees the flag when
        // it binds.
        flags.edit().putBoolean("3", true).commit();
        ForecastImage image = new ForecastImage();
        image.setImageID(3);
        image.setImageURL("https://www.forecastapps.example/app-apis/aurora/get-images.php?id=3&size=1024x1");
        ForecastImageAdapter adapter = new ForecastImageAdapter(context, null, new ArrayList<>(List.of(image)));

        // Creates a holder with a plain FrameLayout as its parent and binds position 0, as a
        // RecyclerView would.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(new FrameLayout(context), 0), 0);

        // The read uses true as its default, so this passes only if the flag was written back as
        // false. A removed key would read true and fail.
        assertFalse(flags.getBoolean("3", true));
    }
}
