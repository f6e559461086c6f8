/*
 * Shows gallery images with a title and a subtitle in a RecyclerView, loading each picture with
 * Picasso. Items are held as ForecastImage but must be GalleryImage instances, because they are
 * cast at bind time. Both captions are hidden at the start of each bind and shown only when
 * Picasso reports a successful load, so text never sits over the placeholder. setImages swaps in a
 * copy of the new list and redraws every row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.ForecastImage;
import com.evlalor.myauroraforecast.models.GalleryImage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ForecastImage> images;

    public GalleryAdapter(Context context, ArrayList<ForecastImage> images) {
        this.context = context;
        // The list is copied here and in setImages, so edits to the caller's list are not seen
        // until setImages is called again.
        this.images = new ArrayList<>(images);
    }

    public void setImages(ArrayList<ForecastImage> newImages) {
        images = new ArrayList<>(newImages);
        // Every row is rebound, since no finer change information is kept.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GalleryViewHolder galleryHolder = (GalleryViewHolder) holder;
        if (position < images.size()) {
            // Each element must be a GalleryImage for this cast to succeed; the cast sits outside
            // the try blocks.
            GalleryImage image = (GalleryImage) images.get(position);
            try {
                // Hiding first matters because a recycled holder may still show the captions of
                // the row it displayed before.
                galleryHolder.title.setVisibility(View.INVISIBLE);
                galleryHolder.subtitle.setVisibility(View.INVISIBLE);
                // The server sends only a description, which stands in for a missing title; the
                // pin shows only with a place.
                galleryHolder.title.setText(image.getGalleryTitle() != null ? image.getGalleryTitle() : image.getGalleryDescription());
                // A null subtitle gives empty text; otherwise the place is shown after a fixed
                // prefix.
                galleryHolder.subtitle.setText(image.getGallerySubtitle() != null ? "\uD83D\uDCCD" + image.getGallerySubtitle() : "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // The callback decides caption visibility; in onError nothing happens, so a failed
                // load leaves both captions hidden.
                Picasso.get().load(image.getImageURL()).placeholder(R.drawable.square).networkPolicy(NetworkPolicy.NO_CACHE).into(galleryHolder.image, new Callback() {
                    @Override
                    public void onSuccess() {
                        try {
                            // Runs only after the image is in the view, revealing the text that
                            // was set before the load began.
                            galleryHolder.title.setVisibility(View.VISIBLE);
                            galleryHolder.subtitle.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gallery_image, parent, false);
        return new GalleryViewHolder(view);
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        GalleryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
            title = (TextView)itemView.findViewById(R.id.galleryTitle);
            subtitle = (TextView)itemView.findViewById(R.id.gallerySubtitle);
        }
    }
}
