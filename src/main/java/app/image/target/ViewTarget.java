/*
 * An abstract target tied to one view for its whole life, since the view is set once in the
 * constructor; subclasses supply the load callbacks (started, failed, cleared, resource ready) and
 * start and stop.
 */
package app.image.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.image.callback.SizeReadyCallback;

/** A load target that shows its resource in a view; Z is the resource type. */
public abstract class ViewTarget<T extends View, Z> {
    protected final T view;

    public ViewTarget(T view) {
        this.view = view;
    }

    public abstract void onLoadStarted(Drawable placeholder);

    public abstract void onLoadFailed(Drawable errorDrawable);

    public abstract void onLoadCleared(Drawable placeholder);

    public abstract void onResourceReady(Z resource, SizeReadyCallback<? super Z> sizeReadyCallback);

    public abstract void start();

    public abstract void stop();
}
