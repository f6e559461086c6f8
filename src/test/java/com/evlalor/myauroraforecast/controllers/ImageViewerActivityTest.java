/*
 * Tests ImageViewerActivity both ways. Opened with a ForecastImage in the "image" extra, it loads
 * that image into its ImageView, which ImageLoads.waitFor confirms after ImageLoads.setUp. Built
 * without the extra, it is finishing by the end of setup.
 */
package com.evlalor.myauroraforecast.controllers;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.ForecastImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragments.ImageLoads;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @Test
    public void showsTheImageItWasOpenedOn() throws Exception {
        ImageLoads.setUp();
        ForecastImage image = new ForecastImage();
        image.setImageID(12);
        image.setImageURL("https://www.forecastapps.example/app-apis/aurora/get-images.php?id=12&size=1024x1");
        // The image goes in as a Serializable extra under "image", the same key SunFragmentTest
        // reads from the intent a row tap starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class).putExtra("image", image);

        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();

        assertTrue(ImageLoads.waitFor((ImageView) activity.findViewById(R.id.imageView)));
    }

    @Test
    public void closesWithoutAnImage() {
        // Without the extra, the activity must already be finishing when setup returns.
        assertTrue(Robolectric.buildActivity(ImageViewerActivity.class).setup().get().isFinishing());
    }
}
