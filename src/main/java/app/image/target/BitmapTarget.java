/*
 * Shows a load result as a bitmap: applyResource in ImageViewTarget hands the resource here, where
 * it is cast to Bitmap and set.
 */
package app.image.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapTarget extends ImageViewTarget {
    @Override
    public void setResource(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        ((ImageView) this.view).setImageBitmap(bitmap);
    }

    public BitmapTarget(ImageView imageView) {
        super(imageView);
    }
}
