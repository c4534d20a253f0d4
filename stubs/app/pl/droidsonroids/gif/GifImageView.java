// Stand-in for android-gif-drawable's GifImageView: the library's decoder is native code built for
// Android devices only, so this view shows its picture through the platform's ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the library's view, this one does not animate a GIF.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
