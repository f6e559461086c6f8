/*
 * Opens the ovation screen, checks that its list holds four rows, waits for the first row's image
 * to load and taps it, then checks that the viewer activity was started with that image. The
 * ImageLoads helpers are used in order: setUp before the activity is built, then row, waitFor and
 * started.
 */
package com.evlalor.myauroraforecast.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.ForecastImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fragments.ImageLoads;

@RunWith(RobolectricTestRunner.class)
public class OvationActivityTest {

    @Test
    public void listsItsFourImagesAndATapOpensTheViewer() throws Exception {
        ImageLoads.setUp();
        OvationActivity activity = Robolectric.buildActivity(OvationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getItemCount());

        ImageView image = ImageLoads.row(list, 0).findViewById(R.id.image);
        // The click happens only after waitFor reports the image loaded; if it never does, the
        // assertion stops the test here.
        assertTrue(ImageLoads.waitFor(image));
        image.performClick();

        Intent viewer = ImageLoads.started(activity, ImageViewerActivity.class);
        // The extra named image is read back as a ForecastImage, and its URL pins the first row's
        // id and size.
        assertEquals("https://www.forecast-primary.example/app-apis/aurora/get-images.php?id=17&size=1024x1",
                ((ForecastImage) viewer.getSerializableExtra("image")).getImageURL());
    }
}
