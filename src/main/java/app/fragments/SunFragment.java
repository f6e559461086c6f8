/*
 * Shows a vertical list of forecast images in a RecyclerView. The image list and its adapter are
 * built on the first onViewCreated and kept in fields, so when the view is recreated the same
 * adapter is reattached and the URLs are not rebuilt. The host MainActivity is captured in
 * onAttach and released in onDestroy. It supplies the resources used to choose the image size and
 * is passed to the adapter.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.MainActivity;
import com.evlalor.myauroraforecast.models.ForecastImage;

import java.util.ArrayList;
import java.util.Locale;

import app.adapters.ForecastImageAdapter;
import app.aurora.AuroraStore;
import app.aurora.ForecastService;

public class SunFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ForecastImageAdapter adapter;
    private ArrayList<ForecastImage> images;
    private MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sun, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mainActivity = null;
    }

    /**
     * Views are cleared but the adapter is kept. The old RecyclerView lets go of it first, and the
     * next onViewCreated attaches the same adapter to the new RecyclerView.
     */
    @Override
    public void onDestroyView() {
        rootView = null;
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after the first onViewCreated; on resume, every visible row is
        // rebound.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // This block runs once per fragment instance, because the adapter outlives onDestroyView.
        if (adapter == null) {

            images = new ArrayList<>();

            float density = mainActivity.getResources().getDisplayMetrics().density;
            // Tablet means a screen size class of LARGE or larger.
            boolean isTablet = (mainActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

            // Larger screens and dense displays get the higher resolution images
            String size = "1024x1";
            // E.g. a phone with density 3.0 gets "1024x2", while density 2.0 on a NORMAL screen
            // keeps "1024x1".
            if(isTablet || density >= 2.5){
                size = "1024x2";
            }

            String url = "https://www.forecastapps.example/app-apis/aurora/";
            // The mirror replaces only the base; the script name is appended afterwards in both
            // cases.
            if(ForecastService.getUseBackupServer()) url = "https://www.forecastapps-mirror.example/app-apis/aurora/";

            url += "get-images.php";
            // Array order is list order. Each of the 19 IDs is parsed to an int for the model, and
            // its string form goes into the URL.
            String[] ids = {"3","4","5","6","7","8","9","10","11","12","13","14","15","16","23","21","22","24","25"};

            for(String imageId : ids) {
                ForecastImage forecastImage = new ForecastImage();
                forecastImage.setImageID(Integer.parseInt(imageId));

                // Only a useTileServer of exactly 2 uses the static image host. Any other value
                // builds the script URL, e.g. ".../get-images.php?id=3&size=1024x1".
                if(AuroraStore.getUseTileServer() == 2){
                    forecastImage.setImageURL(String.format(Locale.US, "https://forecastapps-images.example/app-images/aurora/%s/%s.jpg", size, imageId));
                }else{
                    forecastImage.setImageURL(String.format(Locale.US, "%s?id=%s&size=%s", url, imageId, size));
                }

                images.add(forecastImage);
            }

            adapter = new ForecastImageAdapter(mainActivity, mainActivity, images);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Each new view gets a fresh layout manager but the retained adapter.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }
}
