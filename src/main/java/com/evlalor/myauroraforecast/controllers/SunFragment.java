/*
 * Shows a vertical list of forecast images whose URLs are built once per fragment instance. The
 * URLs are sized for the screen class and display density, and the density is lowered off Wi-Fi
 * and Ethernet when the user's setting asks for it. The adapter outlives the view, so a recreated
 * view only attaches the existing adapter again. The activity field, set in onAttach and cleared
 * in onDestroy, supplies resources, settings and connectivity.
 */
package com.evlalor.myauroraforecast.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.managers.SettingsManager;
import com.evlalor.myauroraforecast.models.ForecastImage;
import com.evlalor.myauroraforecast.views.ImageShowAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class SunFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<ForecastImage> forecastImages;
    /**
     * Built once in onActivityCreated and kept across view destruction, so the image list and its
     * URLs are not rebuilt.
     */
    private ImageShowAdapter adapter;
    private Activity activity;

    public SunFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sun, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        rootView = null;
        // The adapter is kept for the next view, so the old list lets go of it.
        recyclerView.setAdapter(null);
        recyclerView = null;

        super.onDestroyView();
    }

    // process data in view now its created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        String imagePath = "https://images.example/app-apis/aurora/get-images.php";

        // Only the first view creation builds the list; later ones skip straight to attaching the
        // adapter.
        if (adapter == null) {

            forecastImages = new ArrayList<>();

            float density = activity.getResources().getDisplayMetrics().density;

            //adjust size if on cell network and is larger density
            boolean wifiOrNO = true;

            // With reduce-on-cellular on, the connection counts as not Wi-Fi until Wi-Fi or
            // Ethernet is found connected. If the check throws, for example on a null NetworkInfo,
            // the connection stays treated as not Wi-Fi and the density is reduced.
            if (SettingsManager.getReduceOnCellular(activity)) {

                wifiOrNO = false;

                try {

                    ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);

                    NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo ethernet = conMan.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

                    if (wifi.isConnected() || ethernet.isConnected()) {

                        wifiOrNO = true;
                    } else {

                        wifiOrNO = false;
                    }

                } catch (Exception ex) {

                }
            }

            //reduce density by 1 if not on wifi or ethernet and density is at least 2
            if (!wifiOrNO && density >= 2) {

                // For example, a density of 3.0 drops to 2.0, while 1.5 stays as it is because it
                // is below 2.
                density = density - 1;
            }

            String size = "phone";

            // The mask keeps only the screen-size bits; large and extra-large screens request
            // tablet images and all others request phone images.
            int filter = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            switch (filter) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:

                    size = "tablet";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:

                    size = "tablet";
                    break;
                default:

                    size = "phone";
                    break;
            }

            // Fourteen images, with ids 3 through 16 in that order.
            for (String imageID : new String[]{"3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"}) {

                ForecastImage forecastImage = new ForecastImage();

                forecastImage.setImageID(Integer.parseInt(imageID));
                // Locale.US keeps the dot as decimal separator and %f gives six decimals. For
                // example, id 3 on a phone whose density dropped to 2.0 yields
                // "imagePath?id=3&size=phone_android_2.000000".
                forecastImage.setImageURL(String.format(Locale.US, "%s?id=%s&size=%s_android_%f", imagePath, imageID, size, density));

                forecastImages.add(forecastImage);
            }

            adapter = new ImageShowAdapter(activity, forecastImages);
        }

        // A new layout manager is set each time because each newly inflated RecyclerView needs its
        // own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        Activity newActivity = null;

        // assigned activity to class level variable
        if (context instanceof Activity) {

            newActivity = (Activity) context;
        }

        if (newActivity != null) {

            activity = newActivity;
        }
    }

    @Override
    public void onAttach(Activity newActivity) {

        super.onAttach(newActivity);

        // assigned activity to class level variable
        // if on older api call on attach
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            activity = newActivity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activity = null;
    }

    @Override
    public void onResume() {

        super.onResume();

        if (adapter != null) {

            // Rebinding on resume redraws the rows whenever the fragment returns to the
            // foreground.
            adapter.notifyDataSetChanged();
        }
    }
}
