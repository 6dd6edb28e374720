/*
 * Shows a load result as a drawable: applyResource in ImageViewTarget hands the resource here,
 * where it is cast to Drawable and set.
 */
package app.image.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableTarget extends ImageViewTarget {
    @Override
    public void setResource(Object obj) {
        Drawable drawable = (Drawable) obj;
        ((ImageView) this.view).setImageDrawable(drawable);
    }

    public DrawableTarget(ImageView imageView) {
        super(imageView);
    }
}
