/*
 * Tests TourFragment hosted in a bare FragmentActivity, with the country chosen by writing
 * LocationHelper's private static countryCode before the fragment is added. showTours sets the
 * country, adds the fragment with commitNow and returns the shown tour title; title and arrow read
 * views from that fragment. tearDown writes null back, because the static outlives a test.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evlalor.myauroraforecast.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

import app.aurora.LocationHelper;

@RunWith(RobolectricTestRunner.class)
public class TourFragmentTest {

    private FragmentActivity activity;
    private TourFragment fragment;

    /** The country as LocationHelper keeps it after geocoding the device's fix. */
    private static void setCountry(String code) throws Exception {
        // countryCode is private and static, so reflection is needed. Passing null as the target
        // to set writes the static field.
        Field field = LocationHelper.class.getDeclaredField("countryCode");
        field.setAccessible(true);
        field.set(null, code);
    }

    private String showTours(String country) throws Exception {
        setCountry(country);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new TourFragment();
        // commitNow rather than commit, so the fragment's view exists when title() reads it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return title();
    }

    private String title() {
        return ((TextView) fragment.getView().findViewById(R.id.tourTitle)).getText().toString();
    }

    private View arrow(int id) {
        return fragment.getView().findViewById(id);
    }

    @After
    public void tearDown() throws Exception {
        setCountry(null);
    }

    @Test
    public void arrowsStepThroughTheCountrysToursAndShareSendsTheLink() throws Exception {
        String first = showTours("IS");
        assertEquals(activity.getString(R.string.tour_title_4), first);
        assertEquals(View.INVISIBLE, arrow(R.id.left).getVisibility());

        // Starting from tour 4, where the left arrow is hidden: two right taps reach tour 6, the
        // last, where the right arrow hides. One left tap then returns to tour 5 and shows the
        // right arrow again.
        arrow(R.id.right).performClick();
        arrow(R.id.right).performClick();
        assertEquals(activity.getString(R.string.tour_title_6), title());
        assertEquals(View.INVISIBLE, arrow(R.id.right).getVisibility());
        arrow(R.id.left).performClick();
        assertEquals(activity.getString(R.string.tour_title_5), title());
        assertEquals(View.VISIBLE, arrow(R.id.right).getVisibility());

        // Share is triggered directly with a fake menu item. The started intent is a chooser that
        // wraps the SEND intent in EXTRA_INTENT, and that intent's text carries id=5, the tour on
        // screen.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://aurora-tours.example/tours/?id=5&l=en", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void toursFollowTheCountry() throws Exception {
        assertEquals("Fairbanks Northern Lights Tour", showTours("CA"));
        assertEquals("Aurora Tours in Abisko, Sweden", showTours("SE"));
        // A null country still yields a tour list. This shows which title comes first in that
        // case.
        assertEquals("Exclusive northern light tour in Troms\u00f8 with Polar Trail", showTours(null));
    }
}
