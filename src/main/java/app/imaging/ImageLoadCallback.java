package app.imaging;

import com.squareup.picasso.Callback;

/**
 * Result of one Picasso load into an ImageView: onSuccess() or onError(Exception).
 */
public interface ImageLoadCallback extends Callback {
}
