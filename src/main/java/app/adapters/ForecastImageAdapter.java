/*
 * Binds a list of forecast images to image tiles in a RecyclerView, loading each URL with Picasso
 * and passing taps to an ImageListener. A private SharedPreferences file holds one boolean flag
 * per image ID. When the flag for a bound image is true, Picasso's cached copy for that URL is
 * dropped once and the flag is then cleared. The constructor copies the caller's list, so later
 * changes to that list leave the item count and contents here unchanged.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.ForecastImage;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.aurora.ListenerRegistry;

public class ForecastImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ListenerRegistry.ImageListener listener;
    private ArrayList<ForecastImage> images;
    private SharedPreferences prefs;

    public ForecastImageAdapter(Context context, ListenerRegistry.ImageListener listener, ArrayList<ForecastImage> images) {
        this.context = context;
        this.listener = listener;
        // Copy, so the row count only changes through this adapter.
        this.images = new ArrayList<>(images);
        // Flags are keyed by the image ID converted to a string; an absent key reads as false.
        prefs = context.getSharedPreferences("ImageInvalidation", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder imageHolder = (ImageViewHolder) holder;
        // Guards against a position past the end of the list, in which case the image is left as
        // it was.
        if (position < images.size()) {
            String id = String.valueOf(images.get(position).getImageID());
            try {
                // Drop the cached copy once if this image was flagged as changed
                if (prefs.getBoolean(id, false)) {
                    // Picasso keys its memory cache by URL, so the entry for this image's URL is
                    // removed before the load below.
                    Picasso.get().invalidate(images.get(position).getImageURL());
                    SharedPreferences.Editor editor = prefs.edit();
                    // Clearing the flag makes the invalidation happen only on the first bind after
                    // the image was flagged; apply() writes in the background.
                    editor.putBoolean(id, false);
                    editor.apply();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // NO_CACHE makes Picasso skip its disk cache for this request, and the placeholder
                // shows until the download finishes.
                Picasso.get().load(images.get(position).getImageURL()).placeholder(R.drawable.square).networkPolicy(NetworkPolicy.NO_CACHE).into(imageHolder.image);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The listener is set again on every bind because holders are recycled, and each bind
        // replaces the previous listener.
        imageHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The position is read when the tap happens rather than taken from the bind,
                    // since rows can move after binding; exceptions from the lookup are caught
                    // below.
                    if (imageHolder.getBindingAdapterPosition() < images.size()) {
                        ForecastImage image = images.get(imageHolder.getBindingAdapterPosition());
                        // Images without a URL, or a missing listener, make the tap do nothing.
                        if (image != null && image.getImageURL() != null && listener != null) {
                            listener.onImageClicked(image);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image, parent, false);
        return new ImageViewHolder(view);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
        }
    }
}
