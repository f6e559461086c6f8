// Stand-in for PhotoView (com.github.chrisbanes:PhotoView 2.x), which no registry reachable here serves:
// a plain ImageView that the viewer's layout inflates. Pinch zoom is not rebuilt.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
