/*
 * Robolectric test for the gallery page. ForecastFragment is attached to a bare activity, and the
 * first row of its RecyclerView must show the store's single image. That row's title must be the
 * image's description and its subtitle must be empty. After the store gets two images and
 * ListenerRegistry.notifyDataUpdated() fires, the adapter must count two rows. gallery() builds
 * the store's images from JSON.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.GalleryImage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.aurora.AuroraStore;
import app.aurora.ListenerRegistry;
import app.fragments.ImageLoads;

@RunWith(RobolectricTestRunner.class)
public class ForecastFragmentTest {

    /** Gallery images as ForecastService reads them from the server: a URL and a description. */
    static ArrayList<GalleryImage> gallery(String... descriptions) throws Exception {
        ArrayList<GalleryImage> images = new ArrayList<>();
        // Each URL carries the image's index (…/100.jpg, …/101.jpg), so no two images share one.
        for (int i = 0; i < descriptions.length; i++)
            images.add(new GalleryImage(new JSONObject().put("galleryDescription", descriptions[i])
                    .put("url", "https://images.forecast-mirror.example/app-images/aurora/1024x1/10" + i + ".jpg")));
        return images;
    }

    @Test
    public void showsTheStoresGalleryImagesAndFollowsItsUpdates() throws Exception {
        ImageLoads.setUp();
        AuroraStore.setGalleryImages(gallery("Green arcs over a frozen lake"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ForecastFragment fragment = new ForecastFragment();
        // commitNow runs the transaction at once, so getView() on the next line already returns
        // the inflated layout.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.listView);

        View cell = ImageLoads.row(list, 0);
        // The image must finish loading before the row's texts are checked.
        assertTrue(ImageLoads.waitFor(cell.findViewById(R.id.image)));
        TextView title = cell.findViewById(R.id.galleryTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Green arcs over a frozen lake", title.getText().toString());
        // The server names no place: no pin and no "null".
        assertEquals("", ((TextView) cell.findViewById(R.id.gallerySubtitle)).getText().toString());

        AuroraStore.setGalleryImages(gallery("A corona overhead", "Red curtains"));
        ListenerRegistry.notifyDataUpdated();
        // Runs the work the update posted on the main looper before the item count is read; the
        // expected 2 matches the two descriptions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
