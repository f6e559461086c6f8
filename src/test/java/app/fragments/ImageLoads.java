/*
 * Static helpers shared by the fragment tests. setUp registers Picasso's content provider and must
 * run before any image load. waitFor polls the main looper until Picasso has set its own drawable
 * on a view. row gives rows a moment to lay out before returning one, and started drains the
 * started-activity queue looking for one class.
 */
package app.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Test helper: Picasso's context, waiting for its loads, and the screens a tap started. */
public class ImageLoads {

    /** Robolectric does not create the manifest's PicassoProvider, which hands Picasso its context. */
    public static void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** True once Picasso has put a fetched image, not the placeholder, into the view. */
    public static boolean waitFor(ImageView view) throws InterruptedException {
        // Twenty-second budget. On timeout the method returns false and leaves the assertion to
        // the caller.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle() alone never delivers: Picasso batches its results with a delayed message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only a drawable whose class is named PicassoDrawable counts, so a placeholder or an
            // empty view keeps the loop waiting.
            if (view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"))
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** A row of the list, once it has been laid out. */
    public static View row(RecyclerView list, int position) {
        // Lets pending layout run so the view holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Throws a NullPointerException if the position has not been laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The last activity of the given class that the activity started, or null. */
    public static Intent started(Activity activity, Class<?> type) {
        Intent found = null;
        // Drains the whole queue, so later matches overwrite earlier ones and intents of other
        // classes are used up.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
                found = i;
        return found;
    }
}
