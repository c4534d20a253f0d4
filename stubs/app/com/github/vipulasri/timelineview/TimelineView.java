// Stand-in for the TimelineView library (not served by the registries here): a view that draws the
// marker given to setMarker in the colour given.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only the tinted marker is shown here; the library's view also draws the timeline's connecting
 * lines.
 */
public class TimelineView extends ImageView {

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarker(Drawable marker, int color) {
        setImageDrawable(marker);
        setColorFilter(color);
    }
}
