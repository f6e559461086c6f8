/*
 * Shows the gallery tab as a two-column grid whose GalleryAdapter holds AuroraStore's gallery
 * images. The adapter is created with the view and handed the current list again on each resume.
 * While the fragment is resumed and registered with ListenerRegistry, it also gets the list on
 * every data event, after the event is moved from the network thread to the UI thread.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.myauroraforecast.R;

import app.adapters.GalleryAdapter;
import app.aurora.AuroraStore;
import app.aurora.ListenerRegistry;

/**
 * The gallery tab: the store's gallery images, refreshed whenever new forecast data arrives.
 */
public class ForecastFragment extends Fragment implements ListenerRegistry.Lifecycle {

    /**
     * Set in onCreateView and never cleared; the listener is registered only from onResume on, so
     * updateImages never runs before the adapter exists.
     */
    private GalleryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same plain list layout as the sun tab, as a grid of two columns.
        View rootView = inflater.inflate(R.layout.fragment_sun, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new GalleryAdapter(getActivity(), AuroraStore.getGalleryImages());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ListenerRegistry.addListener(this);
        // Reloads because any events sent while the fragment was paused were missed.
        adapter.setImages(AuroraStore.getGalleryImages());
    }

    @Override
    public void onPause() {
        ListenerRegistry.removeListener(this);
        super.onPause();
    }

    // Data events come from the network thread.
    private void updateImages() {
        final Activity activity = getActivity();
        // A detached fragment has no activity, so the event is dropped and the next resume reloads
        // the list.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    adapter.setImages(AuroraStore.getGalleryImages());
                }
            });
        }
    }

    @Override
    public void onDataUpdated() {
        updateImages();
    }

    @Override
    public void onDataUpdatedWithLocation() {
        updateImages();
    }

    @Override
    public void onAdClosed() {
    }
}
