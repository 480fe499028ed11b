package andro.games.infotech.taxaal1;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a GIF resource and plays its animation.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageResource(int resId) {
        try {
            // For a GIF the decoded drawable is animated, but it plays only once started.
            Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
            setImageDrawable(gif);
            // A still image is not Animatable and is shown as it is.
            if (gif instanceof Animatable) ((Animatable) gif).start();
        } catch (Exception e) {
            // a decoder that can't animate it still shows its first frame
            setImageResource(resId);
        }
    }
}
