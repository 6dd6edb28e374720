/*
 * Puts load results and placeholder drawables into an ImageView. Every result goes through
 * applyResource, which keeps an Animatable result and starts it before the subclass's setResource
 * draws it, so start and stop can pause and resume that animation later. The failed, started and
 * cleared callbacks first apply null, which drops the kept Animatable and passes null to
 * setResource, and then set the given placeholder drawable directly on the view.
 */
package app.image.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.image.callback.SizeReadyCallback;

public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> {
    public Animatable animatable;

    public abstract void setResource(Z resource);

    @Override
    public void onLoadFailed(Drawable drawable) {
        ThreadUtils.assertMainThread();
        // Applying null before the placeholder forgets the old Animatable without stopping it, so
        // a later start or stop does nothing.
        applyResource(null);
        this.view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        applyResource(null);
        this.view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        applyResource(null);
        this.view.setImageDrawable(drawable);
    }

    public final void applyResource(Z resource) {
        if (resource instanceof Animatable) {
            this.animatable = (Animatable) resource;
            // The animation is started before setResource, so it is already running when the
            // subclass puts it in the view.
            this.animatable.start();
        } else {
            this.animatable = null;
        }
        setResource(resource);
    }

    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void stop() {
        Animatable animatable = this.animatable;
        if (animatable != null) {
            animatable.stop();
        }
    }

    @Override
    public void start() {
        Animatable animatable = this.animatable;
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onResourceReady(Z resource, SizeReadyCallback<? super Z> sizeReadyCallback) {
        applyResource(resource);
    }
}
