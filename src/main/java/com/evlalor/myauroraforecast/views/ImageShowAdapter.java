/*
 * Fills a RecyclerView with forecast images that Picasso loads from each item's URL into a square
 * placeholder. The adapter keeps its own copy of the list, replaced by update. The
 * "ImageInvalidation" preferences file maps image IDs to a flag. When a row whose flag is set is
 * bound, the adapter drops Picasso's cached entry for that URL and clears the flag, so each flag
 * forces only one invalidation.
 */
package com.evlalor.myauroraforecast.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.ForecastImage;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ForecastImage> forecastImages;
    private SharedPreferences invalidationPrefs;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View convertView) {
            super(convertView);

            image = convertView.findViewById(R.id.image);
        }
    }

    public ImageShowAdapter(Context context, ArrayList<ForecastImage> forecastImages) {
        this.context = context;
        // Copying the list means the caller's later edits don't reach the adapter until update is
        // called.
        this.forecastImages = new ArrayList<>(forecastImages);
        invalidationPrefs = context.getSharedPreferences("ImageInvalidation", Context.MODE_PRIVATE);
    }

    public void update(ArrayList<ForecastImage> images) {

        forecastImages = new ArrayList<>(images);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_image, viewGroup, false);

        // Return a new holder instance
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return forecastImages.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolderBase, int position) {

        // This cast relies on onCreateViewHolder always returning this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) viewHolderBase;
        // Positions beyond the list leave the row unbound.
        if (position < forecastImages.size()) {

            String imageID = String.valueOf(forecastImages.get(position).getImageID());
            // The flag is keyed by the image ID as a string and reads as false when it was never
            // set.
            if (invalidationPrefs.getBoolean(imageID, false)) {
                Picasso.with(context).invalidate(forecastImages.get(position).getImageURL());
                SharedPreferences.Editor editor = invalidationPrefs.edit();
                editor.putBoolean(imageID, false);
                // apply writes the cleared flag in the background, so the bind doesn't wait for
                // the disk write.
                editor.apply();
            }

            // NO_CACHE makes Picasso skip its disk cache and fetch each image from the network.
            Picasso.with(context)
                    .load(forecastImages.get(position).getImageURL())
                    .placeholder(R.drawable.square)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(viewHolder.image);
        }
    }
}
